// Stand-in for Minecraft 1.20.1's ChatFormatting so the mod can run here; not the game.
package net.minecraft;

public enum ChatFormatting { RED, BLUE, WHITE, GRAY, GREEN, GOLD }
