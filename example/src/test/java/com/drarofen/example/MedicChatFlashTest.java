/*
 * Exercises three match features on a host with alice's client: the medic's apple heals, the chat
 * split between dead and living players, and a light block placed over a shooter and removed two
 * ticks later. Tests open a match with startActive and find players by side through team and
 * medic. They act through host.use, interact, say, shoot and hurt, then read inventories, effects,
 * messages and blocks.
 */
package com.drarofen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarofen.MatchManager.Team;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Medics, ghost chat and muzzle flash. */
class MedicChatFlashTest extends HostTest {
    @BeforeAll
    static void load() { host = new Host("alice"); }

    /**
     * Returns the first medic on the given side; get() throws if the side has none, which fails
     * the calling test.
     */
    static ServerPlayer medic(Team side) {
        return team(side).stream().filter(p -> mgr().isMedic(p.m_20148_())).findFirst().get();
    }

    @Test
    void medicSelfHealsOnceAndOnlyAtHalfHealth() {
        startActive("alice", "bob");
        ServerPlayer medic = medic(Team.RED);
        // At full health the self-heal is refused and none of the five apples is used.
        host.use(medic.m_6302_());
        assertEquals("You can only heal yourself at half health or below", said(medic));
        assertEquals(5, count(medic, "minecraft:enchanted_golden_apple"));
        // 10 is exactly half of a player's full 20 health, the highest value the refusal message
        // allows.
        medic.m_21153_(10);
        host.use(medic.m_6302_());
        assertTrue(mgr().hasSelfHealed(medic.m_20148_()));
        // A second use is refused, so only one apple is spent in all: five becomes four.
        host.use(medic.m_6302_());
        assertTrue(said(medic).endsWith("You have already used your self-heal"));
        assertEquals(4, count(medic, "minecraft:enchanted_golden_apple"));
    }

    @Test
    void medicHealsALivingTeammateWithAnApple() {
        startActive("alice", "bob", "carol");
        ServerPlayer medic = medic(Team.RED);
        ServerPlayer ally = team(Team.RED).stream().filter(p -> p != medic).findFirst().get();
        ServerPlayer enemy = team(Team.BLUE).get(0);
        // Using an apple on an enemy gives no effect; only the heal on the ally below takes an
        // apple.
        host.interact(medic.m_6302_(), enemy.m_6302_());
        assertFalse(enemy.m_21023_(MobEffects.f_19605_));
        host.interact(medic.m_6302_(), ally.m_6302_());
        assertEquals(4, count(medic, "minecraft:enchanted_golden_apple"));
        // The asserted numbers are the heal's effect settings: 1 and 100 on the first effect, 2400
        // on the second.
        assertEquals(1, ally.m_21124_(MobEffects.f_19605_).m_19564_());
        assertEquals(100, ally.m_21124_(MobEffects.f_19605_).m_19557_());
        assertEquals(2400, ally.m_21124_(MobEffects.f_19617_).m_19557_());
        assertEquals("A medic healed you", said(ally));
        assertEquals("You healed an ally", said(medic));
        // With this ability flag set on the medic, another heal on the ally leaves the apple count
        // at four.
        medic.m_150110_().f_35937_ = true;
        host.interact(medic.m_6302_(), ally.m_6302_());
        assertEquals(4, count(medic, "minecraft:enchanted_golden_apple"));
    }

    @Test
    void ghostChatKeepsTheDeadAndTheLivingApart() {
        startActive("alice", "bob", "carol");
        ServerPlayer dead = team(Team.RED).get(0), living = team(Team.RED).get(1);
        host.hurt(dead.m_6302_(), 30, "generic", null);
        // Clearing the messages left by the death makes the chat lines the only ones read below.
        for (ServerPlayer p : List.of(dead, living)) p.messages.clear();
        host.say(dead.m_6302_(), "boo");
        host.say(living.m_6302_(), "hi");
        // The dead player's line carries a [DEAD] prefix, while the living player's line is plain.
        assertEquals("[DEAD] " + dead.m_6302_() + ": boo", said(dead));
        assertEquals(living.m_6302_() + ": hi", said(living));
        // The first message each player gets after the clear is coloured by state: red for the
        // living red-team player, gray for the dead one.
        assertEquals(ChatFormatting.RED, ((MutableComponent) living.messages.get(0)).getColor());
        assertEquals(ChatFormatting.GRAY, ((MutableComponent) dead.messages.get(0)).getColor());
    }

    @Test
    void muzzleFlashLightsAtNightOrInAStormUnlessSuppressed() {
        startActive("alice", "bob");
        ServerPlayer bob = host.player("bob");
        ServerLevel level = host.server.m_129783_();
        // One block above the block bob stands in; the shots are expected to light it.
        BlockPos muzzle = new BlockPos(3, 65, 3);
        bob.setPos(3.5, 64, 3.5);
        bob.m_150109_().m_6211_();
        host.give("bob", "superbwarfare:ak_47", 1, Map.of());
        for (String when : new String[] {"night", "storm", "day", "suppressed"}) {
            // Night and the suppressed case run at 14000, day and storm at 6000, so suppression is
            // tested under the same time as night.
            level.m_8615_(when.equals("night") || when.equals("suppressed") ? 14000 : 6000);
            level.m_8606_(0, 0, when.equals("storm"), when.equals("storm"));
            if (when.equals("suppressed")) {
                bob.m_150109_().m_6211_();
                // A Barrel value of 2 on the rifle is what keeps the suppressed round unlit.
                host.give("bob", "superbwarfare:ak_47", 1, Map.of("Barrel", 2));
            }
            host.shoot("bob");
            boolean lit = !when.equals("day") && !when.equals("suppressed");
            assertEquals(lit, level.m_8055_(muzzle).m_60713_(Blocks.f_152480_), when);
            // Two ticks are enough for the light block to be taken away again in each round.
            host.tick(2);
            assertTrue(level.m_8055_(muzzle).m_60795_());
        }
        // Hits credited to bob count as shots too. The first comes from the suppressed rifle left
        // from the loop and the second from a plain one; only the plain one is checked to light
        // the block, with the time still at 14000.
        host.hurt("alice", 1, "generic", "bob");
        bob.m_150109_().m_6211_();
        host.give("bob", "superbwarfare:ak_47", 1, Map.of());
        host.hurt("alice", 1, "generic", "bob");
        assertTrue(level.m_8055_(muzzle).m_60713_(Blocks.f_152480_));
        // In the nether the shot lights the block as well, although time and weather were only set
        // on the overworld level.
        ServerLevel nether = host.level("the_nether");
        bob.setLevel(nether);
        host.shoot("bob");
        assertTrue(nether.m_8055_(muzzle).m_60713_(Blocks.f_152480_));
        host.tick(2);
        assertTrue(nether.m_8055_(muzzle).m_60795_());
    }
}
