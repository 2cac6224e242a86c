// Stand-in for Minecraft 1.20.1's GameType so the mod can run here; not the game.
package net.minecraft.world.level;

public enum GameType { SURVIVAL, CREATIVE, SPECTATOR }
