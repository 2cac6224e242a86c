/*
 * Covers leaving and rejoining during a match on a host with alice's client. A leave in the fight
 * marks the player dead, and a rejoin brings them back as a spectator still in DEAD_CHAT. A leave
 * during preparation keeps the player alive, and a rejoin restores the preparation state for the
 * time left; host.offline holds the player object between the leave and the join.
 */
package com.drarofen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarofen.MatchManager;
import com.drarofen.MatchManager.Team;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Leaving and coming back during a match. */
class ReconnectTest extends HostTest {
    @BeforeAll
    static void load() { host = new Host("alice"); }

    @Test
    void leavingTheFightCountsAsDeathAndTheDeadComeBackAsSpectators() {
        startActive("alice", "bob", "carol");
        // Picks a red player other than alice, else the first blue player. orElse evaluates its
        // argument in any case, so blue must have a player.
        ServerPlayer quitter = team(Team.RED).stream().filter(p -> !p.m_6302_().equals("alice")).findFirst().orElse(team(Team.BLUE).get(0));
        host.leave(quitter.m_6302_());
        assertTrue(mgr().isDead(quitter.m_20148_()));
        assertEquals("DEAD_CHAT", host.server.m_129896_().m_83500_(quitter.m_6302_()).getName());
        // Five ammo items on the ground, counted by DeathTest's helper, are expected after the
        // leave.
        assertEquals(5, DeathTest.groundAmmo().size());
        host.join(quitter.m_6302_());
        assertEquals(GameType.SPECTATOR, quitter.getGameMode());
        assertEquals("DEAD_CHAT", host.server.m_129896_().m_83500_(quitter.m_6302_()).getName());
    }

    @Test
    void leavingDuringPreparationIsNoDeathAndTheStateComesBackOnReturn() {
        start("alice", "bob");
        // 100 of the 600 preparation ticks pass, leaving 500: the 500 and the 25 s checked after
        // the rejoin.
        host.tick(100);
        host.leave("bob");
        host.leave("alice");
        ServerPlayer bob = host.offline.get("bob");
        assertFalse(mgr().isDead(bob.m_20148_()));
        // The offline player's effects and invulnerability are wiped, so the checks after the join
        // show the rejoin puts them back.
        bob.getActiveEffects().clear();
        bob.m_20331_(false);
        host.join("bob");
        assertEquals(500, bob.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(5, bob.m_21124_(MobEffects.f_19597_).m_19564_());
        assertTrue(bob.isInvulnerable());
        assertEquals("Preparation: 25 s", bob.bossBars.iterator().next().getName().getString());
        // These 500 ticks end the preparation while alice is away, so her rejoin brings back
        // neither the preparation effect nor invulnerability.
        host.tick(500);
        host.join("alice");
        assertFalse(host.player("alice").isInvulnerable());
        assertFalse(host.player("alice").m_21023_(MobEffects.f_19597_));
        // Her client still shows preparation right after the rejoin; the next tick brings it the
        // active phase.
        assertEquals(MatchManager.MatchPhase.PREPARATION, MatchManager.getClientPhase());
        host.tick(1);
        assertEquals(MatchManager.MatchPhase.ACTIVE, MatchManager.getClientPhase());
        // Alice's side was all away when the fight started, so it has lost.
        host.tick(99);
        // 99 more ticks, 100 after the fight began, find the match over.
        assertEquals(MatchManager.MatchPhase.IDLE, mgr().getPhase());
    }
}
