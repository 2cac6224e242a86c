// Stand-in for Minecraft 1.20.1's ServerPlayer so the mod can run here; not the game.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    /** The boss bars the player's screen shows. */
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer m_20194_() { return server; }
    public ServerLevel m_284548_() { return (ServerLevel) level; }
    public boolean m_143403_(GameType mode) { return setGameMode(mode); }

    public void m_8999_(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        setLevel(target);
        setPos(x, y, z);
        setRot(yaw, pitch);
    }
}
