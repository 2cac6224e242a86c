// Stand-in for Minecraft 1.20.1's Pose so the mod can run here; not the game.
package net.minecraft.world.entity;

public enum Pose { STANDING, CROUCHING, SWIMMING }
