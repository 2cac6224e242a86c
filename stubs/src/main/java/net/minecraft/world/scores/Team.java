// Stand-in for Minecraft 1.20.1's scoreboard Team so the mod can run here; not the game.
package net.minecraft.world.scores;

public abstract class Team {
    public enum Visibility { ALWAYS, NEVER }
}
