/*
 * Checks server-side stamina through the tick loop and jumps on a host with no client. Running
 * drains stamina faster for a loaded player, running dry slows the player, and chained jumps cost
 * more until the player rests on the ground. Speed is read from an attribute through speed, and
 * stamina through StaminaSystem.getStamina.
 */
package com.drarofen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarofen.StaminaSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Server stamina, joined to the player tick and the jump. */
class StaminaTest extends HostTest {
    @BeforeAll
    static void load() { host = new Host(null); }

    static double speed(ServerPlayer p) { return p.m_21051_(Attributes.f_22279_).getValue(); }

    /**
     * Running needs both the sprint flag and a non-zero movement; switching it off clears both.
     */
    static void run(String name, boolean on) {
        host.sprint(name, on);
        host.player(name).setDeltaMovement(on ? new Vec3(0.1, 0, 0) : new Vec3(0, 0, 0));
    }

    @Test
    void sprintingDrainsMoreWhenLoadedAndExhaustionSlowsUntilRest() {
        startActive("alice", "bob");
        ServerPlayer alice = host.player("alice"), bob = host.player("bob");
        // Bob's inventory is emptied, so alice, who keeps her kit, should drain faster.
        bob.m_150109_().m_6211_();
        run("alice", true);
        run("bob", true);
        host.tick(40);
        // Bob loses 20 in 40 ticks, 0.5 a tick; alice's extra load takes her below 75.
        assertEquals(80F, StaminaSystem.getStamina(bob), 0.01F);
        assertTrue(StaminaSystem.getStamina(alice) < 75F);
        assertEquals(0.1, speed(bob), 1e-9);
        host.tick(160);
        // At 0.5 a tick, bob's 100 stamina is gone by tick 200, and exhaustion cuts his speed from
        // 0.1 to 0.075.
        assertEquals(0.075, speed(bob), 1e-9);
        run("bob", false);
        host.tick(40);
        // 40 ticks of rest are enough for the full 0.1 to come back.
        assertEquals(0.1, speed(bob), 1e-9);
    }

    @Test
    void chainedJumpsCostMoreUntilThePlayerRestsOnTheGround() {
        startActive("alice", "bob");
        ServerPlayer bob = host.player("bob");
        bob.m_150109_().m_6211_();
        for (int i = 0; i < 3; i++) {
            host.jump("bob");
            host.tick(1);
        }
        // Each chained jump costs 1.8 times the last (10, 18, then 32.4), with 0.05 regained on
        // each of the three ticks.
        assertEquals(100F - 10F - 18F - 32.4F + 3 * 0.05F, StaminaSystem.getStamina(bob), 0.01F);
        // Five ticks on the ground break the chain, so the next jump costs the base 10 again,
        // taken at once without a tick.
        host.tick(5);
        float before = StaminaSystem.getStamina(bob);
        host.jump("bob");
        assertEquals(before - 10F, StaminaSystem.getStamina(bob), 0.01F);
    }

    @Test
    void deathAndTheEndOfTheMatchGiveBackFullSpeed() {
        startActive("alice", "bob");
        run("alice", true);
        run("bob", true);
        host.tick(300);
        ServerPlayer alice = host.player("alice"), bob = host.player("bob");
        // Death gives bob full speed back at once, while alice, alive and exhausted, stays at
        // 0.075.
        host.hurt("bob", 30, "generic", null);
        assertEquals(0.1, speed(bob), 1e-9);
        assertEquals(0.075, speed(alice), 1e-9);
        host.tick(100);
        // After these 100 ticks alice is back at full speed, with stamina refilled to exactly 100.
        assertEquals(0.1, speed(alice), 1e-9);
        assertEquals(100F, StaminaSystem.getStamina(alice));
    }
}
