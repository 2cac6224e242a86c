// Stand-in for Minecraft 1.20.1's ServerBossEvent so the mod can run here; not the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) { super(name); }

    /** The player's screen shows this bar until it is removed. */
    public void m_6543_(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.bossBars.add(this);
    }

    public void m_7706_() {
        for (ServerPlayer p : players) p.bossBars.remove(this);
        players.clear();
    }

    @Override public String toString() { return String.format("%s (%.2f)", name.getString(), progress); }
}
