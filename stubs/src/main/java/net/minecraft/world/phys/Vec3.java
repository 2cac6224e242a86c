// Stand-in for Minecraft 1.20.1's Vec3 so the mod can run here; not the game.
package net.minecraft.world.phys;

public class Vec3 {
    public final double f_82479_, f_82480_, f_82481_;

    public Vec3(double x, double y, double z) { f_82479_ = x; f_82480_ = y; f_82481_ = z; }

    public Vec3 m_82520_(double dx, double dy, double dz) { return new Vec3(f_82479_ + dx, f_82480_ + dy, f_82481_ + dz); }

    public double m_165925_() { return f_82479_ * f_82479_ + f_82481_ * f_82481_; }

    @Override public String toString() { return String.format("%.2f %.2f %.2f", f_82479_, f_82480_, f_82481_); }
}
