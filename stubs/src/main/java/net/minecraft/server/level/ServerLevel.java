// Stand-in for Minecraft 1.20.1's ServerLevel so the mod can run here; not the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    /** Each particle burst sent, as text: there is no renderer. */
    public final List<String> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public void m_8615_(long time) { dayTime = time; }

    /** Other dimensions read the overworld's day time, as the game's derived level data does. */
    @Override public long m_46468_() { return this == server.m_129783_() ? dayTime : server.m_129783_().m_46468_(); }

    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        String line = String.format("particle %s x%d at %.2f %.2f %.2f", type, count, x, y, z);
        particles.add(line);
        System.out.println(line);
        return count;
    }

    /** One game tick: the day goes on. */
    public void tick() { dayTime++; }
}
