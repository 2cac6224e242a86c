/*
 * Runs with an integrated client named alice and checks what her client sees. It covers
 * match-state and black-screen packets reaching client statics, and HUD pixels in frames rendered
 * to PNG files, including the hotbar fade and the death-screen fade. It also covers camera shake
 * measured by posting camera-angle events, SBW crosshair indicators reset during a match, and the
 * stamina bar after sprinting and jumping. Pixel checks compare ARGB ints at fixed coordinates
 * with the colours in BACKGROUND, BLACK and WHITE.
 */
package com.drarofen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.client.overlay.CrossHairOverlay;
import com.drarofen.MatchManager;
import com.drarofen.network.BlackScreenPacket;
import com.drarofen.network.MatchStatePacket;
import com.drarofen.network.NetworkHandler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Match state on alice's client, her HUD, death fade, camera shake, hit marks and stamina mirror. */
class ClientHudTest extends HostTest {
    /**
     * ARGB values as returned by BufferedImage.getRGB. BACKGROUND is what the tests expect where
     * nothing is drawn.
     */
    static final int BACKGROUND = 0xFF5A6E50, BLACK = 0xFF000000, WHITE = 0xFFFFFFFF;
    /**
     * Text lines returned by the last render. The first line lists the overlays that were drawn.
     */
    static List<String> lastRender;

    @BeforeAll
    static void load() { host = new Host("alice"); }

    /**
     * Renders to a new temp file, keeps the render's text output in lastRender and reads the image
     * back.
     */
    static BufferedImage frame() throws Exception {
        File file = File.createTempFile("hud", ".png");
        lastRender = host.render(file);
        return ImageIO.read(file);
    }

    /** Black rows at the top of the vertical bar at x (stamina 388, air 397, health 406, food 415). */
    static int drained(BufferedImage img, int x) {
        // Counts black pixels going down from row 144 at x+2, stopping at the first non-black row
        // or at 72. So 36 means half of a 72-row bar.
        int rows = 0;
        while (rows < 72 && img.getRGB(x + 2, 144 + rows) == BLACK) rows++;
        return rows;
    }

    @Test
    void matchStateAndBlackScreenPacketsReachTheClient() {
        UUID bob = host.join("bob").m_20148_();
        // Phase value 2 is expected to map to ACTIVE. The packets only take effect once
        // runAllTasks runs the client's queued work.
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), new MatchStatePacket(2));
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), new BlackScreenPacket(bob, true));
        host.client.runAllTasks();
        assertEquals(MatchManager.MatchPhase.ACTIVE, MatchManager.getClientPhase());
        assertTrue(MatchManager.isDeadScreenPlayer(bob));
        // Out-of-range values 3, 200 and -1 must leave the phase unchanged. The 0 sent to bob
        // alone never reaches alice's client, so ACTIVE still holds at the next check.
        for (int bad : new int[] {3, 200, -1}) NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), new MatchStatePacket(bad));
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player("bob")), new MatchStatePacket(0));
        NetworkHandler.CHANNEL.send(PacketDistributor.ALL.noArg(), new BlackScreenPacket(bob, false));
        host.client.runAllTasks();
        assertEquals(MatchManager.MatchPhase.ACTIVE, MatchManager.getClientPhase());
        assertFalse(MatchManager.isDeadScreenPlayer(bob));
        // A 0 sent to alice herself switches her client back to IDLE.
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> host.player("alice")), new MatchStatePacket(0));
        host.client.runAllTasks();
        assertEquals(MatchManager.MatchPhase.IDLE, MatchManager.getClientPhase());
    }

    @Test
    void tacticalHudReplacesTheVanillaOverlaysOnlyForLivingPlayersInAMatch() throws Exception {
        frame();
        // Outside a match the first render line has nine comma-separated overlay entries.
        assertEquals(9, lastRender.get(0).split(",").length);
        startActive("alice", "bob");
        ServerPlayer alice = host.player("alice");
        // Ten of twenty health should leave the health bar at x 406 half drained (36 rows) after
        // one tick. Food at x 415 stays full.
        alice.m_21153_(10);
        host.tick(1);
        BufferedImage img = frame();
        assertEquals("overlays drawn [minecraft:crosshair]", lastRender.get(0));
        // The pixel at 12,12 is red for the first 20 ticks of each 40-tick cycle of alice's
        // f_19797_, and background otherwise.
        assertEquals(alice.f_19797_ % 40 < 20 ? 0xFFFF0000 : BACKGROUND, img.getRGB(12, 12));
        assertEquals(36, drained(img, 406));
        assertEquals(0, drained(img, 415));
        assertEquals(WHITE, img.getRGB(408, 215));
        // Once alice is dead the nine overlays come back, so the replacement applies only to
        // living players.
        host.hurt("alice", 30, "generic", null);
        host.tick(1);
        frame();
        assertEquals(9, lastRender.get(0).split(",").length);
    }

    @Test
    void hotbarShowsAfterASlotChangeThenFades() throws Exception {
        startActive("alice", "bob");
        // The hotbar pixel at 130,228 stays background until a slot change. It is expected fully
        // shown 60 ticks after the change, partly faded at 70 and gone by 80.
        assertEquals(BACKGROUND, frame().getRGB(130, 228));
        host.select("alice", 3);
        host.tick(60);
        assertEquals(0xFF8B8B8B, frame().getRGB(130, 228));
        host.tick(10);
        int half = frame().getRGB(130, 228);
        assertTrue(half != BACKGROUND && half != 0xFF8B8B8B);
        host.tick(10);
        assertEquals(BACKGROUND, frame().getRGB(130, 228));
    }

    @Test
    void deathScreenHoldsBlackThenFadesInFifteenTicks() throws Exception {
        startActive("alice", "bob");
        // The dead screen is added straight into the client-side static set, with no packet.
        MatchManager.addDeadScreenPlayer(host.localPlayer().m_20148_());
        host.tick(100);
        // Still black 100 ticks after the add. Between 108 and 116 ticks the pixel goes from a
        // mid-fade colour to background.
        assertEquals(BLACK, frame().getRGB(200, 100));
        host.tick(8);
        int fading = frame().getRGB(200, 100);
        assertTrue(fading != BLACK && fading != BACKGROUND);
        host.tick(8);
        assertEquals(BACKGROUND, frame().getRGB(200, 100));
    }

    @Test
    void nauseaShakesTheCameraFullyAfterTwentyTicks() {
        startActive("alice", "bob");
        host.player("alice").m_7292_(new MobEffectInstance(MobEffects.f_19604_, 600, 0, false, false));
        // One tick after the effect is applied the peak yaw is at most 0.1. Twenty ticks later it
        // is above 1 and at most 2, and twenty ticks after removal it is 0.
        double first = maxShake();
        host.tick(20);
        double full = maxShake();
        assertTrue(first > 0 && first <= 0.1 && full > 1 && full <= 2, first + " " + full);
        host.player("alice").m_21195_(MobEffects.f_19604_);
        host.tick(20);
        assertEquals(0, maxShake());
    }

    /**
     * Ticks once, then posts 200 fresh camera-angle events starting from zero angles. It returns
     * the largest absolute yaw any listener left, taking many samples so the peak offset is seen.
     */
    static double maxShake() {
        host.tick(1);
        double max = 0;
        for (int i = 0; i < 200; i++) {
            ViewportEvent.ComputeCameraAngles camera = new ViewportEvent.ComputeCameraAngles(0, 0);
            MinecraftForge.EVENT_BUS.post(camera);
            max = Math.max(max, Math.abs(camera.getYaw()));
        }
        return max;
    }

    @Test
    void sbwHitMarksAreResetEveryTickOfAMatch() {
        // All three indicators are set to 5. One tick outside a match must leave them as they are.
        CrossHairOverlay.hitIndicator = CrossHairOverlay.headIndicator = CrossHairOverlay.killIndicator = 5;
        host.tick(1);
        assertEquals(5, CrossHairOverlay.killIndicator);
        // start without the 600-tick wait, so the reset to 0 is checked while the match is still
        // in preparation.
        start("alice", "bob");
        host.tick(1);
        assertEquals(0, CrossHairOverlay.hitIndicator + CrossHairOverlay.headIndicator + CrossHairOverlay.killIndicator);
    }

    @Test
    void staminaBarMirrorsSprintsAndJumps() throws Exception {
        startActive("alice", "bob");
        host.player("alice").m_150109_().m_6211_();
        host.sprint("alice", true);
        host.player("alice").setDeltaMovement(new net.minecraft.world.phys.Vec3(0.1, 0, 0));
        host.tick(100);
        // A hundred ticks of sprinting with velocity is expected to leave the stamina bar at x 388
        // half drained.
        assertEquals(36, drained(frame(), 388));
        host.sprint("alice", false);
        host.player("alice").setDeltaMovement(new net.minecraft.world.phys.Vec3(0, 0, 0));
        host.tick(70);
        // After 70 ticks of rest, three jumps on consecutive ticks must drain more than 40 rows.
        for (int i = 0; i < 3; i++) {
            host.jump("alice");
            host.tick(1);
        }
        int afterJumps = drained(frame(), 388);
        assertNotEquals(0, afterJumps);
        assertTrue(afterJumps > 40, "" + afterJumps);
        // Stopping and starting a new match must bring stamina back to full, 0 drained rows.
        host.command(null, "/arma stop");
        host.tick(1);
        startActive("alice", "bob");
        assertEquals(0, drained(frame(), 388));
    }
}
