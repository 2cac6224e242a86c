// Stand-in for Minecraft 1.20.1's ParticleTypes so the mod can run here; not the game.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123759_ = new SimpleParticleType("poof");
    public static final SimpleParticleType f_123756_ = new SimpleParticleType("lava");
}
