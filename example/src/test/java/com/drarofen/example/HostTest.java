/*
 * Base for the host-driven tests. Each subclass puts one Host in the static field from its
 * @BeforeAll. Every test then starts matches with start or startActive, and endAndLeave stops the
 * match and resets the shared host before the next test. Helpers read team membership from
 * MatchManager, join a player's received messages and count items by registry id.
 */
package com.drarofen.example;

import com.drarofen.MatchManager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;

/** Drives the mod through the start's Host; each test class runs in its own JVM, as the mod keeps statics. */
abstract class HostTest {
    static Host host;

    @AfterEach
    void endAndLeave() {
        // The match is stopped before players leave. The player list is copied because leaving
        // changes it, and alice rejoins when a client exists so client tests always have her
        // online.
        host.command(null, "/arma stop");
        for (ServerPlayer p : new ArrayList<>(host.server.m_6846_().m_11314_())) host.leave(p.m_6302_());
        host.offline.clear();
        host.server.m_129783_().entities.clear();
        host.server.m_129783_().blocks.clear();
        host.server.consoleMessages.clear();
        if (host.client != null) host.join("alice");
    }

    static MatchManager mgr() { return MatchManager.get(); }

    /** Joins the players, sets both spawns and starts; the first spawn is red at 5 64 5, blue at -5 64 -5. */
    static List<ServerPlayer> start(String... names) {
        List<ServerPlayer> players = new ArrayList<>();
        // Players already online are reused and the others join, so names given in any order keep
        // their position in the returned list.
        for (String n : names) players.add(host.server.m_6846_().getPlayerByName(n) != null ? host.player(n) : host.join(n));
        // Both spawns are taken from the first player's position as the setspawn commands run.
        // That player is left standing at -5 64 -5.
        ServerPlayer first = players.get(0);
        first.setPos(5, 64, 5);
        host.command(first.m_6302_(), "/arma setspawn red");
        first.setPos(-5, 64, -5);
        host.command(first.m_6302_(), "/arma setspawn blue");
        host.command(null, "/arma start");
        return players;
    }

    static List<ServerPlayer> startActive(String... names) {
        List<ServerPlayer> players = start(names);
        // Six hundred ticks is what the tests wait to pass preparation. Messages are then cleared
        // so said only shows what came after the match went active.
        host.tick(600);
        for (ServerPlayer p : host.server.m_6846_().m_11314_()) p.messages.clear();
        return players;
    }

    static List<ServerPlayer> team(MatchManager.Team team) {
        return host.server.m_6846_().m_11314_().stream()
            .filter(p -> mgr().getPlayerTeam(p.m_20148_()) == team).collect(Collectors.toList());
    }

    /**
     * Joins the player's messages with newlines without clearing them, so earlier messages still
     * count.
     */
    static String said(Player p) {
        return p.messages.stream().map(c -> c.getString()).collect(Collectors.joining("\n"));
    }

    /**
     * Sums stack counts across all m_6643_ slots whose registry id equals itemId, skipping stacks
     * for which m_41619_ holds.
     */
    static int count(Player p, String itemId) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (!s.m_41619_() && new ResourceLocation(itemId).equals(ForgeRegistries.ITEMS.getKey(s.m_41720_()))) n += s.getCount();
        }
        return n;
    }
}
