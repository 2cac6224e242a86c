/*
 * Checks server-side match rules with alice's client present. Lethal damage must turn a player
 * into a spectator, move them to the dead chat and voice group, and drop their items and ammo. The
 * tests also cover no damage during preparation, headshots being lethal, death events being
 * cancelled, and the delay before a wiped-out team loses. They then check effects applied by
 * health band, recovery that needs rest, food and stillness, and slowness from heavy items. Each
 * test starts its own match, and HostTest cleans up afterwards.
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
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Death, injury debuffs, safe recovery and weight, with the win check. */
class DeathTest extends HostTest {
    @BeforeAll
    static void load() { host = new Host("alice"); }

    /**
     * Returns the stack counts of every rifle_ammo item entity in m_129783_'s entity list, in list
     * order.
     */
    static List<Integer> groundAmmo() {
        return host.server.m_129783_().entities.stream().filter(e -> e instanceof ItemEntity)
            .map(e -> ((ItemEntity) e).getItem())
            .filter(s -> "superbwarfare:rifle_ammo".equals(String.valueOf(ForgeRegistries.ITEMS.getKey(s.m_41720_()))))
            .map(s -> s.getCount()).collect(Collectors.toList());
    }

    @Test
    void lethalDamageSendsThePlayerToSpectatorWithDropsAndEstimatedAmmo() {
        startActive("alice", "bob", "carol");
        ServerPlayer victim = team(Team.RED).get(0);
        // The victim's SBW ammo variable is set to 90 rifle rounds before the lethal hit.
        PlayerVariable.getOrDefault(victim).ammo.put("rifle", 90);
        host.hurt(victim.m_6302_(), 25, "generic", null);

        assertTrue(mgr().isDead(victim.m_20148_()));
        assertTrue(MatchManager.isDeadScreenPlayer(victim.m_20148_()));
        // The lethal hit leaves health at 20 and sets spectator mode rather than a vanilla death.
        assertEquals(20F, victim.m_21223_());
        assertEquals(GameType.SPECTATOR, victim.getGameMode());
        assertEquals("DEAD_CHAT", host.server.m_129896_().m_83500_(victim.m_6302_()).getName());
        assertEquals("DEAD_CHAT", host.voice.getConnectionOf(victim.m_20148_()).getGroup().getName());
        // Five ground stacks totalling 200 rounds are expected in this order. The victim's ak_47
        // and the ammo variable must both be emptied.
        assertEquals(List.of(64, 56, 30, 30, 20), groundAmmo());
        assertEquals(0, count(victim, "superbwarfare:ak_47"));
        assertTrue(PlayerVariable.getOrDefault(victim).ammo.isEmpty());
    }

    @Test
    void noDamageInPreparationHeadshotsKillAndDeathEventsAreTakenOver() {
        List<ServerPlayer> all = start("alice", "bob");
        // During preparation a 5-point hit leaves health at 20.
        host.hurt("bob", 5, "generic", null);
        assertEquals(20F, host.player("bob").m_21223_());
        host.tick(600);
        // After 600 ticks the match is active, and a single point of damage of type "sbw.headshot"
        // from alice kills bob.
        host.hurt("bob", 1, "sbw.headshot", "alice");
        assertTrue(mgr().isDead(host.player("bob").m_20148_()));
        ServerPlayer alice = host.player("alice");
        // Forge's post returns true when a listener cancels the event. The mod must cancel it and
        // mark alice dead itself.
        assertTrue(MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(alice, new DamageSource("generic", null))));
        assertTrue(mgr().isDead(alice.m_20148_()));
        assertEquals(2, all.stream().filter(p -> p.m_5833_()).count());
    }

    @Test
    void winCheckEndsTheMatchHundredTicksAfterATeamIsWipedOut() {
        // Runs three wipe cases, each with a fresh match of two. When one side dies at tick 0, the
        // phase is still ACTIVE after 50+49 ticks and IDLE at tick 100. In "both", the second
        // death at tick 50 restarts the count, so the end comes 99+1 ticks after it.
        for (String wiped : new String[] {"RED", "BLUE", "both"}) {
            startActive("alice", "bob");
            ServerPlayer red = team(Team.RED).get(0), blue = team(Team.BLUE).get(0);
            host.hurt((wiped.equals("BLUE") ? blue : red).m_6302_(), 30, "generic", null);
            host.tick(50);
            if (wiped.equals("both")) host.hurt(blue.m_6302_(), 30, "generic", null);
            host.tick(wiped.equals("both") ? 99 : 49);
            assertEquals(MatchManager.MatchPhase.ACTIVE, mgr().getPhase());
            host.tick(1);
            assertEquals(MatchManager.MatchPhase.IDLE, mgr().getPhase());
            String expected = wiped.equals("RED") ? "Blue team wins!" : wiped.equals("BLUE") ? "Red team wins!" : "Draw: nobody is left standing";
            assertTrue(said(red).endsWith(expected), said(red));
        }
        // A wipe followed at once by /arma stop must not end the next match once its 600-tick
        // start is over.
        startActive("alice", "bob");
        host.hurt(team(Team.RED).get(0).m_6302_(), 30, "generic", null);
        host.command(null, "/arma stop");
        startActive("alice", "bob");
        assertEquals(MatchManager.MatchPhase.ACTIVE, mgr().getPhase());
    }

    @Test
    void injuryBandsGiveWitherOrConcussionOrHealThem() {
        startActive("alice", "bob");
        ServerPlayer alice = host.player("alice"), bob = host.player("bob");
        // At 8 health alice gets f_19615_ with an endless duration but no f_19604_. At 13, bob
        // gets f_19597_ at amplifier 1 for 2400 ticks and f_19604_ for 600.
        host.hurt("alice", 12, "generic", null);
        assertEquals(Integer.MAX_VALUE, alice.m_21124_(MobEffects.f_19615_).m_19557_());
        host.hurt("bob", 7, "generic", null);
        assertEquals(1, bob.m_21124_(MobEffects.f_19597_).m_19564_());
        assertEquals(2400, bob.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(600, bob.m_21124_(MobEffects.f_19604_).m_19557_());
        assertFalse(alice.m_21023_(MobEffects.f_19604_));

        // After healing to 20, a 1-point hit leaves both at 19. Bob's effects drop to 1200 and 300
        // ticks, and alice loses f_19615_.
        bob.m_21153_(20);
        alice.m_21153_(20);
        host.hurt("bob", 1, "generic", null);
        host.hurt("alice", 1, "generic", null);
        assertEquals(1200, bob.m_21124_(MobEffects.f_19597_).m_19557_());
        assertEquals(300, bob.m_21124_(MobEffects.f_19604_).m_19557_());
        assertFalse(alice.m_21023_(MobEffects.f_19615_));
    }

    @Test
    void safeRecoveryNeedsRestFoodStillnessAndTimeBetweenSteps() {
        List<ServerPlayer> all = startActive("alice", "bob", "carol", "dave", "erin");
        ServerPlayer alice = host.player("alice"), bob = host.player("bob"), carol = host.player("carol"), dave = host.player("dave");
        ServerPlayer erin = host.player("erin");
        // Alice to dave start at 12 health and erin at 8. Alice and erin get endless f_19615_.
        // Bob's food goes down to 15, carol keeps moving and dave takes a fresh hit.
        for (ServerPlayer p : List.of(alice, bob, carol, dave)) p.m_21153_(12);
        erin.m_21153_(8);
        for (ServerPlayer p : List.of(alice, erin)) p.m_7292_(new MobEffectInstance(MobEffects.f_19615_, Integer.MAX_VALUE, 0, false, false));
        bob.m_36324_().setFoodLevel(15);
        carol.setDeltaMovement(new net.minecraft.world.phys.Vec3(0.1, 0, 0));
        host.hurt("dave", 0.5F, "generic", null);
        // After 20 ticks only alice heals a full point and loses f_19615_. Bob, carol and dave do
        // not gain, while erin at 8 gains only 0.05. Twenty more ticks must not give alice a
        // second step.
        host.tick(20);
        assertFalse(alice.m_21023_(MobEffects.f_19615_));
        assertEquals(13F, alice.m_21223_());
        assertEquals(12F, bob.m_21223_());
        assertEquals(12F, carol.m_21223_());
        assertEquals(11.5F, dave.m_21223_());
        assertEquals(8.05F, erin.m_21223_(), 0.001F);
        host.tick(20);
        assertEquals(13F, alice.m_21223_());

        // The medic is the first of the five for whom isMedic holds. Their f_19597_ is replaced
        // with a 1000-tick one, and after 20 ticks at 16 health more than 500 ticks of it must be
        // gone.
        ServerPlayer medic = all.stream().filter(p -> mgr().isMedic(p.m_20148_())).findFirst().get();
        medic.m_21195_(MobEffects.f_19597_);
        medic.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 1000, 1, false, false));
        medic.m_21153_(16);
        host.tick(20);
        assertTrue(medic.m_21124_(MobEffects.f_19597_).m_19557_() < 500);
    }

    @Test
    void heavyWeaponsSlowTheirCarrierUntilDropped() {
        startActive("alice", "bob");
        ServerPlayer bob = host.player("bob");
        // Carrying a mortar_shell applies endless f_19597_ on the next tick. When it is removed,
        // it comes back one tick later at amplifier 0, and clearing the inventory removes it for
        // good.
        host.give("bob", "superbwarfare:mortar_shell", 1, Map.of());
        host.tick(1);
        assertEquals(Integer.MAX_VALUE, bob.m_21124_(MobEffects.f_19597_).m_19557_());
        bob.m_21195_(MobEffects.f_19597_);
        host.tick(1);
        assertEquals(0, bob.m_21124_(MobEffects.f_19597_).m_19564_());
        bob.m_150109_().m_6211_();
        host.tick(1);
        assertNull(bob.m_21124_(MobEffects.f_19597_));
    }
}
