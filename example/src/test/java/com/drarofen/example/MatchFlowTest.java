/*
 * Checks the whole match cycle against the shared test host. Chat commands set spawns and start or
 * stop a match, host.tick advances the server, and assertions read back positions, inventories,
 * teams, voice groups, game rules and messages. The HostTest helpers start and startActive open a
 * match with the named players, in preparation or already fighting, while team, count and said
 * read results back. Several tests compare the server's mgr().getPhase() with
 * MatchManager.getClientPhase(), and they give a tick before reading the client phase.
 */
package com.drarofen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.capability.player.PlayerVariable;
import com.drarofen.MatchManager;
import com.drarofen.MatchManager.Team;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Spawns, start, preparation and end, on an integrated client so the phase packets reach alice's client. */
class MatchFlowTest extends HostTest {
    /**
     * Runs once before this class's tests. host is a static field inherited from HostTest, so
     * every test here uses this one host with alice's client.
     */
    @BeforeAll
    static void load() { host = new Host("alice"); }

    @Test
    void setSpawnTakesBlockPositionAndStartTeleportsThere() {
        ServerPlayer alice = host.player("alice");
        // Fractional coordinates show whether the spawn is kept by block: the loop below expects
        // block centres, not these exact values.
        alice.setPos(3.7, 70.2, -2.4);
        host.command("alice", "/arma setspawn red");
        assertEquals("Red team spawn set", said(alice));
        alice.setPos(-8.1, 64, 9.9);
        host.command("alice", "/arma setspawn blue");
        // bob joins before the start so the match has two players and the loop below checks them
        // both.
        host.join("bob");
        // A null player runs the command as the console; the next test reads the console's replies
        // from consoleMessages.
        host.command(null, "/arma start");
        for (ServerPlayer p : host.server.m_6846_().m_11314_()) {
            boolean red = mgr().getPlayerTeam(p.m_20148_()) == Team.RED;
            // Worked through for red: x 3.7 floors to block 3 and gets 0.5 added, giving 3.50; y
            // 70.2 floors to 70.00; z -2.4 floors to -3, and adding 0.5 gives -2.50. Blue's -8.1,
            // 64, 9.9 give -8.50, 64.00, 9.50 the same way.
            assertEquals(red ? "3.50 70.00 -2.50" : "-8.50 64.00 9.50", p.m_20182_().toString());
        }
    }

    @Test
    void startRefusesWhileRunningOrWithoutSpawnsElseSetsUpTheMatch() throws Exception {
        // Clears the private blueSpawn field by reflection, so the start meets a missing spawn
        // whatever spawns are already set.
        java.lang.reflect.Field blue = MatchManager.class.getDeclaredField("blueSpawn");
        blue.setAccessible(true);
        blue.set(mgr(), null);
        host.command(null, "/arma start");
        assertEquals("Set both team spawns first: /arma setspawn red|blue", host.server.consoleMessages.get(0).getString());
        // The refusal leaves the manager idle, so the start further down is the first one to take
        // effect.
        assertEquals(MatchManager.MatchPhase.IDLE, mgr().getPhase());

        host.join("bob").m_150109_().m_36054_(host.give("alice", "minecraft:iron_axe", 1, Map.of()));
        List<ServerPlayer> all = start("alice", "bob", "carol", "dave", "erin");
        host.command(null, "/arma start");
        // The second start is refused while the first runs; its reply is the newest console
        // message.
        assertEquals("A match is already running", host.server.consoleMessages.get(host.server.consoleMessages.size() - 1).getString());

        // Five players split three red to two blue, so an odd count puts the extra player on red.
        assertEquals(3, team(Team.RED).size());
        assertEquals(2, team(Team.BLUE).size());
        // Each side's first player is looked up by name and must be in RED_TEAM or BLUE_TEAM.
        // DEAD_CHAT must already exist before anyone has died.
        assertEquals("RED_TEAM", host.server.m_129896_().m_83500_(team(Team.RED).get(0).m_6302_()).getName());
        assertEquals("BLUE_TEAM", host.server.m_129896_().m_83500_(team(Team.BLUE).get(0).m_6302_()).getName());
        assertTrue(host.server.m_129896_().m_83489_("DEAD_CHAT") != null);
        // The start also makes the voice groups, one per side.
        assertEquals("RED_SQUAD", host.voice.getConnectionOf(team(Team.RED).get(0).m_20148_()).getGroup().getName());
        assertEquals("BLUE_SQUAD", host.voice.getConnectionOf(team(Team.BLUE).get(0).m_20148_()).getGroup().getName());
        // The start turns naturalRegeneration off; the stop test expects it back to true.
        assertEquals("false", host.server.getGameRules().get("naturalRegeneration"));
        for (Team side : new Team[] {Team.RED, Team.BLUE}) {
            // Per side the counts must sum to five apples, one medic and one RPG, with no drone
            // while only five players take part. In the medic test the medic alone holds the five
            // apples, and the role test shows drones appear at ten players.
            assertEquals(5, team(side).stream().mapToInt(p -> count(p, "minecraft:enchanted_golden_apple")).sum());
            assertEquals(1, team(side).stream().filter(p -> mgr().isMedic(p.m_20148_())).count());
            assertEquals(1, team(side).stream().mapToInt(p -> count(p, "superbwarfare:rpg")).sum());
            assertEquals(0, team(side).stream().mapToInt(p -> count(p, "superbwarfare:drone")).sum());
        }
        // Every player gets the same kit except the rifle, helmet and grenade, which depend on the
        // side.
        for (ServerPlayer p : all) {
            boolean red = mgr().getPlayerTeam(p.m_20148_()) == Team.RED;
            String weapon = red ? "superbwarfare:ak_47" : "superbwarfare:m_4";
            String helmet = red ? "superbwarfare:ru_helmet_6b47" : "superbwarfare:us_helmet_pasgt";
            String grenade = red ? "superbwarfare:rgo_grenade" : "superbwarfare:hand_grenade";
            assertEquals(1, count(p, weapon));
            assertEquals(120, count(p, "superbwarfare:rifle_ammo"));
            assertEquals(1, count(p, helmet));
            assertEquals(1, count(p, "superbwarfare:armor_plate"));
            assertEquals(1, count(p, grenade));
            assertEquals(2, count(p, "superbwarfare:m18_smoke_grenade"));
            assertEquals(16, count(p, "minecraft:cooked_beef"));
            assertEquals(1, count(p, "minecraft:iron_shovel"));
            assertEquals(1, count(p, "minecraft:iron_axe"));
            // The value 5 and the invulnerability last through preparation;
            // preparationCountsDownThenTheFightStarts expects both gone once the fight begins.
            assertEquals(5, p.m_21124_(MobEffects.f_19597_).m_19564_());
            assertTrue(p.isInvulnerable());
            // 30 s is 600 ticks at 20 ticks a second, the figure the countdown test steps through.
            assertEquals("Preparation: 30 s", p.bossBars.iterator().next().getName().getString());
        }
        host.tick(1);
        ServerLevel world = host.server.m_129783_();
        // The start may pick either pairing, so both 13001 with the flag set and 6001 with it
        // clear pass after this single tick.
        assertTrue(world.m_46468_() == 13001 && world.m_46471_() || world.m_46468_() == 6001 && !world.m_46471_());
        assertEquals(MatchManager.MatchPhase.PREPARATION, MatchManager.getClientPhase());
    }

    @Test
    void specialRolesFollowThePlayerCount() {
        for (int players : new int[] {10, 20}) {
            String[] names = new String[players];
            for (int i = 0; i < players; i++) names[i] = "p" + i;
            start(names);
            List<ServerPlayer> all = host.server.m_6846_().m_11314_();
            // Drone and monitor counts are added together, so the four expected may be made up of
            // either item.
            int drones = all.stream().mapToInt(p -> count(p, "superbwarfare:drone") + count(p, "superbwarfare:monitor")).sum();
            int mortars = all.stream().mapToInt(p -> count(p, "superbwarfare:mortar_deployer")).sum();
            assertEquals(2, all.stream().mapToInt(p -> count(p, "superbwarfare:rpg")).sum());
            assertEquals(4, drones);
            // At 10 players no mortar is handed out and at 20 two are, while RPGs stay at two and
            // drones at four for both counts.
            assertEquals(all.size() < 20 ? 0 : 2, mortars);
            assertTrue(all.stream().noneMatch(p -> mgr().isMedic(p.m_20148_()) && count(p, "superbwarfare:rpg") > 0));
            // The stop is needed before the next round because a start is refused while a match
            // runs.
            host.command(null, "/arma stop");
        }
    }

    @Test
    void preparationCountsDownThenTheFightStarts() {
        List<ServerPlayer> all = start("alice", "bob");
        // With 600 ticks of preparation, 580 leave 20 ticks, shown as 1 s. After 19 more (599) the
        // server is still in preparation, and the 600th tick starts the fight.
        host.tick(580);
        assertEquals("Preparation: 1 s", all.get(0).bossBars.iterator().next().getName().getString());
        host.tick(19);
        assertEquals(MatchManager.MatchPhase.PREPARATION, mgr().getPhase());
        host.tick(1);
        assertEquals(MatchManager.MatchPhase.ACTIVE, MatchManager.getClientPhase());
        for (ServerPlayer p : all) {
            assertTrue(p.bossBars.isEmpty());
            assertFalse(p.m_21023_(MobEffects.f_19597_));
            assertFalse(p.isInvulnerable());
            assertTrue(said(p).endsWith("Fight!"));
        }
    }

    @Test
    void stopRefusedWhenIdleElseEverythingIsPutBack() {
        // With nothing running the stop is refused, and its reply is the first console message.
        host.command(null, "/arma stop");
        assertEquals("No match is running", host.server.consoleMessages.get(0).getString());

        List<ServerPlayer> all = startActive("alice", "bob");
        ServerPlayer bob = host.player("bob");
        // bob's own stop returns 0 and the match stays active, so the steps below run inside it.
        assertEquals(0, host.command("bob", "/arma stop"));
        assertEquals(MatchManager.MatchPhase.ACTIVE, mgr().getPhase());
        // Ammo, damage and a death give the stop state to clear; each is checked below.
        PlayerVariable.getOrDefault(bob).ammo.put("rifle", 30);
        host.hurt("bob", 8, "generic", null);
        host.hurt("alice", 30, "generic", null);
        // The world holds entities before the stop, and afterwards it must hold none.
        assertFalse(host.server.m_129783_().entities.isEmpty());
        host.command(null, "/arma stop");
        // The extra tick lets the idle phase reach the client before getClientPhase is read.
        host.tick(1);

        for (ServerPlayer p : all) {
            // The closing message ends in either "wins!" or "standing", so both are accepted.
            assertTrue(said(p).endsWith("wins!") || said(p).endsWith("standing"));
            assertEquals(GameType.SURVIVAL, p.getGameMode());
            assertEquals(20F, p.m_21223_());
            assertTrue(p.getActiveEffects().isEmpty());
            assertNull(host.server.m_129896_().m_83500_(p.m_6302_()));
            assertEquals(0, p.m_150109_().f_35974_.stream().filter(s -> !s.m_41619_()).count());
            assertNull(host.voice.getConnectionOf(p.m_20148_()).getGroup());
        }
        assertTrue(PlayerVariable.getOrDefault(bob).ammo.isEmpty());
        assertTrue(host.server.m_129783_().entities.isEmpty());
        assertTrue(host.voice.getGroups().isEmpty());
        assertNull(host.server.m_129896_().m_83489_("RED_TEAM"));
        assertEquals("true", host.server.getGameRules().get("naturalRegeneration"));
        // The stop leaves the counter at 6001 with the flag clear, the same pairing as one of the
        // start's two branches.
        assertEquals(6001, host.server.m_129783_().m_46468_());
        assertFalse(host.server.m_129783_().m_46471_());
        assertFalse(MatchManager.isDeadScreenPlayer(host.player("alice").m_20148_()));
        assertEquals(MatchManager.MatchPhase.IDLE, MatchManager.getClientPhase());
        assertFalse(mgr().isDead(host.player("alice").m_20148_()));
    }
}
