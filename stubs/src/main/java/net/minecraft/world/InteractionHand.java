// Stand-in for Minecraft 1.20.1's InteractionHand so the mod can run here; not the game.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
