// Stand-in for Minecraft 1.20.1's PlayerList so the mod can run here; not the game.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The operator list: each operator has permission level 4, the game's default. */
    public final Set<UUID> operators = new HashSet<>();

    public List<ServerPlayer> m_11314_() { return players; }
    public int m_11309_() { return players.size(); }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.m_6302_().equals(name)) return p;
        return null;
    }

    public void broadcastSystemMessage(Component message) { for (ServerPlayer p : players) p.m_213846_(message); }
}
