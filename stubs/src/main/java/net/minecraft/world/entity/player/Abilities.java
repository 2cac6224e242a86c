// Stand-in for Minecraft 1.20.1's Abilities so the mod can run here; not the game.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: items are not used up. */
    public boolean f_35937_;
}
