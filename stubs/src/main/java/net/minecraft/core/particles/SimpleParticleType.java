// Stand-in for Minecraft 1.20.1's SimpleParticleType so the mod can run here; not the game.
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
    @Override public String toString() { return name; }
}
