// Stand-in for Minecraft 1.20.1's ParticleOptions so the mod can run here; not the game.
package net.minecraft.core.particles;

public interface ParticleOptions { }
