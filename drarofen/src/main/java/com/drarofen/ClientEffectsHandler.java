/*
 * Drives a client-side match HUD: the client tick updates shared static state (death-fade alpha,
 * hotbar fade alpha, shake intensity, simulated stamina), and the render and camera handlers only
 * read that state. While the client match phase is not IDLE, the pre-overlay handler cancels
 * overlays and draws a fading hotbar with four fill bars in place of the vanilla hotbar. The
 * post-overlay handler draws the black death fade and the bodycam text. The camera-angle handler
 * jitters yaw and pitch by the shake intensity. Jumps by the local player drain the simulated
 * stamina through onClientJump.
 */
package com.drarofen;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-side tactical HUD.
 *
 * HUD strategy: while a match is running, every SBW overlay is cancelled and
 * SBW's hit/headshot/kill indicators are reset every tick. The vanilla
 * experience, armor, effect, health, air and food overlays are cancelled too,
 * and the vanilla hotbar is replaced by a fading hotbar plus vertical bars.
 * When NOT in a match, all vanilla HUD renders normally (no interference).
 */
public class ClientEffectsHandler {

    /**
     * Cached once when the class loads, so every handler reads the same client instance.
     */
    private static final Minecraft mc = Minecraft.m_91087_();

    private static final ResourceLocation WIDGETS =
            new ResourceLocation("textures/gui/widgets.png");
    private static final ResourceLocation ICONS =
            new ResourceLocation("textures/gui/icons.png");

    /** 9×9 stamina icon. */
    private static final ResourceLocation STAMINA_ICON =
            new ResourceLocation("drarofen", "textures/icons/stamina.png");

    /** 9×9 heart icon. */
    private static final ResourceLocation HEART_ICON =
            new ResourceLocation("drarofen", "textures/icons/heart.png");

    /**
     * Kept in 0..1 and moved 0.05 per tick, so it takes 20 ticks to go from 0 to full shake.
     */
    private static float shakeIntensity   = 0f;
    /**
     * Written at the end of each tick, so during a tick it still holds the previous tick's match
     * state; this is how the first tick of a match is detected.
     */
    private static boolean wasMatchActive  = false;

    // ── Death fade overlay ────────────────────────────────────────────────
    private static float deathAlpha    = 0f;
    /**
     * Counts down from 116 once per tick; deathAlpha is derived from the ticks elapsed.
     */
    private static int   deathTimer    = 0;
    /**
     * Previous tick's dead-screen state, used so the fade starts only on the rising edge.
     */
    private static boolean lastBlackScreenFlag = false;

    // ── Hotbar HUD: show after slot change only ──────────────────────────
    private static int   hudTicksRemaining = 0;
    /**
     * Recomputed every tick from hudTicksRemaining and used as the shader alpha for the hotbar.
     */
    private static float hudAlpha          = 0f;
    /**
     * A slot change gives 60 + 20 = 80 ticks of hotbar visibility in total.
     */
    private static final int VISIBLE_TICKS  = 60;
    private static final int HUD_FADE_TICKS = 20;

    // ── Vertical bars ─────────────────────────────────────────────────────
    private static final int BAR_W = 6, BAR_H = 72, BAR_GAP = 3, ICON_H = 8;

    // ── Client stamina simulation ─────────────────────────────────────────
    private static float   clientStamina        = 100f;
    /**
     * clientStamina is clamped to 0..this value after every tick and every jump.
     */
    private static final float CLIENT_MAX_STAMINA = 100f;
    /**
     * Each further jump multiplies the jump drain by 1.8; the count resets after more than 4
     * straight ticks on the ground.
     */
    private static int     clientConsecutiveJumps = 0;
    private static int     clientGroundTimer      = 0;

    // ─────────────────────────────────────────────────────────────────────
    // Tick
    // ─────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the state advances once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        LocalPlayer player = mc.f_91074_;
        // No local player exists before a world is joined, so nothing is updated then.
        if (player == null) return;

        // ── Suppress SBW state every tick during active match ─────────────
        if (MatchManager.getClientPhase() != MatchManager.MatchPhase.IDLE) {
            // Runs in every non-IDLE phase, not only ACTIVE, so the marks stay cleared between
            // rounds too.
            suppressSBWIndicators();
        }

        // Death fade: 1 in + 100 hold + 15 out = 116 client ticks (~5.8s)
        boolean inDeathScreen = MatchManager.isDeadScreenPlayer(player.m_20148_());
        // On rising edge of DEAD_SCREEN, start the fade immediately (instant in + fast out)
        if (inDeathScreen && !lastBlackScreenFlag) {
            // Staying on the dead screen does not restart the timer; only a new false-to-true
            // change does.
            deathTimer = 116;  // instant in, hold, fast out
        }
        lastBlackScreenFlag = inDeathScreen;
        if (deathTimer > 0) {
            deathTimer--;
            // total = 116: 1 (instant in), 100 (hold), 15 (out)
            int elapsed = 116 - deathTimer;
            // deathTimer is decremented first, so elapsed runs 1..116: 1..100 gives full black,
            // then 101 gives 1.0, 108 gives 1 - 7/15 ≈ 0.53, and 116 gives 0.
            if (elapsed < 1)        deathAlpha = elapsed / 1f;
            else if (elapsed < 101) deathAlpha = 1f;
            else                    deathAlpha = 1f - (elapsed - 1 - 100) / 15f;
        } else {
            deathAlpha = 0f;
        }

        // Hotbar HUD: slot-change detection
        if (MatchManager.getClientPhase() != MatchManager.MatchPhase.IDLE && !player.m_5833_()) {
            int cur = player.m_150109_().f_35977_;
            // The -100 sentinel and the first tick of each match only record the slot, so the
            // hotbar does not flash when a match starts.
            if (lastSlot == -100 || !wasMatchActive) lastSlot = cur;
            else if (cur != lastSlot)      { hudTicksRemaining = VISIBLE_TICKS + HUD_FADE_TICKS; lastSlot = cur; }
        }
        // This runs right after a slot change sets 80, so the value starts at 79: alpha stays 1
        // for 59 ticks (79..21), then fades from 1.0 to 0.05 over 20 ticks, then 0. It also runs
        // outside a match, so a fade still finishes.
        if (hudTicksRemaining > 0) hudTicksRemaining--;
        // Hold at full opacity for VISIBLE_TICKS, then fade over HUD_FADE_TICKS
        if (hudTicksRemaining > HUD_FADE_TICKS) hudAlpha = 1f;
        else if (hudTicksRemaining > 0)         hudAlpha = (float)hudTicksRemaining / HUD_FADE_TICKS;
        else                                    hudAlpha = 0f;

        // ── Shake ─────────────────────────────────────────────────────────
        if (deathAlpha > 0.5f) {
            // Shake is dropped at once while the death overlay is more than half opaque.
            shakeIntensity = 0f;
        } else if (player.m_21023_(MobEffects.f_19604_)) {
            // While the player has this effect, intensity rises 0.05 per tick up to 1; otherwise
            // it falls at the same rate.
            shakeIntensity = Math.min(shakeIntensity + 0.05f, 1.0f);
        } else {
            shakeIntensity = Math.max(shakeIntensity - 0.05f, 0.0f);
        }

        // ── Stamina ───────────────────────────────────────────────────────
        if (MatchManager.getClientPhase() == MatchManager.MatchPhase.ACTIVE
                && !player.m_5833_()) {
            // Stamina only changes in the ACTIVE phase and not for spectators.
            tickClientStamina(player);
        } else {
            // Any other phase or spectating refills stamina, so each match starts at 100.
            clientStamina = CLIENT_MAX_STAMINA;
        }

        // Must stay last so the slot check above sees the previous tick's value.
        wasMatchActive = MatchManager.getClientPhase() != MatchManager.MatchPhase.IDLE;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Overlay control
    // ─────────────────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onRenderOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (mc.f_91074_ == null) return;
        if (MatchManager.getClientPhase() == MatchManager.MatchPhase.IDLE) return; // not in match
        // Spectators keep the vanilla HUD even during a match.
        if (mc.f_91074_.m_5833_()) return; // spectator — leave HUD untouched

        // Overlays are matched by substring of their id, so any overlay whose id contains one of
        // the words below is cancelled, whichever mod registered it.
        String id = event.getOverlay().id().toString();

        // Always suppress every SBW overlay element
        if (id.contains("superbwarfare")) {
            event.setCanceled(true);
            return;
        }

        // Suppress these vanilla overlays unconditionally during a match
        if (id.contains("experience") || id.contains("armor") ||
                id.contains("effect") || id.contains("potion")) {
            event.setCanceled(true); return;
        }
        if (event.getOverlay() == VanillaGuiOverlay.PLAYER_HEALTH.type()
         || event.getOverlay() == VanillaGuiOverlay.FOOD_LEVEL.type()
         || event.getOverlay() == VanillaGuiOverlay.AIR_LEVEL.type()) {
            event.setCanceled(true); return;
        }

        // The hotbar is cancelled and redrawn even when hudAlpha is 0, in which case it is drawn
        // fully transparent.
        if (event.getOverlay() == VanillaGuiOverlay.HOTBAR.type()) {
            event.setCanceled(true);
            drawHotbar(event.getGuiGraphics());
            // Draw vertical bars above hotbar
            if (deathAlpha <= 0.01f) drawVerticalBars(event.getGuiGraphics());
            return;
        }
    }

    @SubscribeEvent
    public void onRenderOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (mc.f_91074_ == null) return;
        if (MatchManager.getClientPhase() == MatchManager.MatchPhase.IDLE) return;

        // Black overlay for death fade
        if (deathAlpha > 0.01f) {
            GuiGraphics gui = event.getGuiGraphics();
            int w = mc.m_91268_().m_85445_();
            int h = mc.m_91268_().m_85446_();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            // Alpha goes into the top byte of an ARGB colour with black RGB; for example 0.5 gives
            // 127, so 0x7F000000.
            gui.m_280509_(0, 0, w, h, ((int)(deathAlpha * 255)) << 24);
            RenderSystem.disableBlend();
        }
        // Bodycam HUD — hide while dying
        if (!mc.f_91074_.m_5833_() && deathAlpha <= 0.01f) drawBodycamOverlay(event.getGuiGraphics());
    }

    // ─────────────────────────────────────────────────────────────────────
    // Bodycam overlay — REC + time stamp + camera model
    // ─────────────────────────────────────────────────────────────────────

    private void drawBodycamOverlay(GuiGraphics gui) {
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        // REC persistent — always visible while in match, red dot blinks
        long tickCount = mc.f_91074_.f_19797_;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // The dot is on for 20 ticks and off for 20, one blink every 40 player ticks.
        boolean blink = (tickCount % 40L) < 20L;
        if (blink) gui.m_280509_(8, 8, 16, 16, 0xFFFF0000);
        gui.m_280056_(mc.f_91062_, "REC", 8 + 12, 9, 0xFFFFFFFF, false);

        // Time stamp from the player's tick count
        long totalSec = tickCount / 20L;
        // The clock counts player ticks at 20 per second, not wall time; for example 74000 ticks
        // gives 3700 s, which is 1 h, 1 min, 40 s, shown as 01:01:40.
        int  hrs  = (int)(totalSec / 3600);
        int  mins = (int)((totalSec % 3600) / 60);
        int  secs = (int)(totalSec % 60);
        String ts = String.format("%02d:%02d:%02d", hrs, mins, secs);
        // Right-aligned with an 8-pixel margin by subtracting the measured text width.
        gui.m_280056_(mc.f_91062_, ts, w - mc.f_91062_.m_92895_(ts) - 8, 9, 0xFFFFFFFF, false);
        // Camera model label — bottom-left corner
        String camModel = "BWC-03";
        // Placed one font line height plus 8 pixels above the bottom, with 0xAA alpha so it is
        // slightly translucent.
        gui.m_280056_(mc.f_91062_, camModel, 8, h - mc.f_91062_.f_92710_ - 8, 0xAAFFFFFF, false);
        RenderSystem.disableBlend();
    }

    // ─────────────────────────────────────────────────────────────────────
    // Hotbar
    // ─────────────────────────────────────────────────────────────────────

    private void drawHotbar(GuiGraphics gui) {
        LocalPlayer player = mc.f_91074_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        // Centres the 182-pixel-wide, 22-pixel-tall hotbar strip at the bottom of the scaled
        // screen.
        int x  = sw / 2 - 91;
        int y  = sh  - 22;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Apply timed fade — hotbar only visible briefly after a slot change
        RenderSystem.setShaderColor(1f, 1f, 1f, hudAlpha);
        gui.m_280398_(WIDGETS, x, y, 0, 0, 0, 182, 22, 256, 256);

        int slot = player.m_150109_().f_35977_;
        // The 24×22 selection frame sits 1 pixel up and left of the selected slot, which is 20
        // pixels wide.
        gui.m_280398_(WIDGETS, x + slot * 20 - 1, y - 1, 0, 0, 22, 24, 22, 256, 256);

        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41619_()) continue;
            gui.m_280480_(stack, x + i * 20 + 2, y + 2);
            gui.m_280370_(mc.f_91062_, stack, x + i * 20 + 2, y + 2);
        }
        // Restores full alpha so later overlays are not drawn faded.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    // ─────────────────────────────────────────────────────────────────────
    // Vertical bars
    // ─────────────────────────────────────────────────────────────────────

    private void drawVerticalBars(GuiGraphics gui) {
        LocalPlayer player = mc.f_91074_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        float hp     = player.m_21223_();
        float maxHp  = player.m_21233_();
        float hpPct  = Math.min(hp / maxHp, 1.0f);
        int   food   = player.m_36324_().m_38702_();
        float fdPct  = Math.min(food / 20f, 1.0f);

        // The bars end 24 pixels above the bottom, just above the 22-pixel hotbar.
        int barBottom = sh - 24;
        int barTop    = barBottom - BAR_H;

        // Right side: [air] [hp] [food]  packed toward right edge
        // Food is rightmost, then HP, then air
        int fdX  = sw - BAR_W - 6;
        int hpX  = fdX - BAR_GAP - BAR_W;
        int airX = hpX - BAR_GAP - BAR_W;

        // Food icon (icons.png y=27)
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(fdX, barTop - ICON_H - 1, 0);
        // Scales the 9-pixel icon to 6×8 (6/9 and 8/9), so it fits the bar width and ICON_H.
        gui.m_280168_().m_85841_(BAR_W / 9f, ICON_H / 9f, 1);
        gui.m_280398_(ICONS, 0, 0, 0, 16, 27, 9, 9, 256, 256);
        gui.m_280168_().m_85849_();
        // Each bar is a full white column with black covering the empty part from the top, so the
        // white grows up from the bottom.
        gui.m_280509_(fdX, barTop, fdX + BAR_W, barBottom, 0xFFFFFFFF);
        // For example food 15 gives 0.75, so 72 × 0.25 = 18 black rows.
        int fdBlack = (int)(BAR_H * (1f - fdPct));
        if (fdBlack > 0) gui.m_280509_(fdX, barTop, fdX + BAR_W, barTop + fdBlack, 0xFF000000);

        // Heart icon (heart.png 9x9)
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(hpX, barTop - ICON_H - 1, 0);
        gui.m_280168_().m_85841_(BAR_W / 9f, ICON_H / 9f, 1);
        gui.m_280398_(HEART_ICON, 0, 0, 0, 0, 0, 9, 9, 9, 9);
        gui.m_280168_().m_85849_();
        gui.m_280509_(hpX, barTop, hpX + BAR_W, barBottom, 0xFFFFFFFF);
        int hpBlack = (int)(BAR_H * (1f - hpPct));
        if (hpBlack > 0) gui.m_280509_(hpX, barTop, hpX + BAR_W, barTop + hpBlack, 0xFF000000);

        // Air icon (icons.png y=18)
        int air    = player.m_20146_();
        int maxAir = player.m_6062_();
        float airPct = Math.min((float) air / maxAir, 1.0f);
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(airX, barTop - ICON_H - 1, 0);
        gui.m_280168_().m_85841_(BAR_W / 9f, ICON_H / 9f, 1);
        gui.m_280398_(ICONS, 0, 0, 0, 16, 18, 9, 9, 256, 256);
        gui.m_280168_().m_85849_();
        gui.m_280509_(airX, barTop, airX + BAR_W, barBottom, 0xFFFFFFFF);
        int airBlack = (int)(BAR_H * (1f - airPct));
        if (airBlack > 0) gui.m_280509_(airX, barTop, airX + BAR_W, barTop + airBlack, 0xFF000000);

        // Stamina bar to the left of air bar, using the stamina.png 9x9 icon
        float stamPct  = Math.max(0f, Math.min(1f, clientStamina / CLIENT_MAX_STAMINA));
        int   stamX    = airX - BAR_GAP - BAR_W;
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(stamX, barTop - ICON_H - 1, 0);
        gui.m_280168_().m_85841_(BAR_W / 9f, ICON_H / 9f, 1);
        gui.m_280398_(STAMINA_ICON, 0, 0, 0, 0, 0, 9, 9, 9, 9);
        gui.m_280168_().m_85849_();
        gui.m_280509_(stamX, barTop, stamX + BAR_W, barBottom, 0xFFFFFFFF);
        int stamBlack = (int)(BAR_H * (1f - stamPct));
        if (stamBlack > 0) gui.m_280509_(stamX, barTop, stamX + BAR_W, barTop + stamBlack, 0xFF000000);
    }

    // ─────────────────────────────────────────────────────────────────────
    // Stamina (client mirror)
    // ─────────────────────────────────────────────────────────────────────

    private void tickClientStamina(LocalPlayer player) {
        boolean isSprinting = player.m_20142_();
        // Any movement value above 0.001 counts as moving.
        boolean hasMovement = player.m_20184_().m_165925_() > 0.001;
        boolean isCrouching = player.m_6144_();
        boolean isOnGround  = player.m_20096_();
        float   encumbrance = getEncumbranceClient();

        if (isOnGround) {
            clientGroundTimer++;
            // Jump chains break only after 5 or more consecutive ground ticks.
            if (clientGroundTimer > 4) clientConsecutiveJumps = 0;
        } else {
            clientGroundTimer = 0;
        }

        // Sprint drain grows with encumbrance; for example a half-full inventory (0.5) drains 0.5
        // × 1.75 = 0.875 per tick.
        if (isSprinting && hasMovement)              clientStamina -= 0.5f * (1f + encumbrance * 1.5f);
        else if (hasMovement && isOnGround)          clientStamina -= isCrouching ? 0.005f : 0.015f;
        // Net per ground tick: sprinting only drains, walking gains 0.3 - 0.015 = 0.285,
        // crouch-walking gains 1.195 and standing still gains 0.8; airborne without sprinting
        // gains 0.05.
        if (!isSprinting && isOnGround) {
            if (isCrouching)                         clientStamina += 1.2f;
            else if (hasMovement)                    clientStamina += 0.3f;
            else                                     clientStamina += 0.8f;
        }
        if (!isOnGround && !isSprinting)             clientStamina += 0.05f;

        clientStamina = Math.max(0f, Math.min(CLIENT_MAX_STAMINA, clientStamina));
        // When stamina reaches 0 during a sprint, m_6858_(false) is called on the player.
        if (clientStamina <= 0f && isSprinting) player.m_6858_(false);
    }

    public static void onClientJump() {
        clientConsecutiveJumps++;
        float multiplier = 1.0f;
        // The multiplier is 1.8 raised to (jumps - 1); for example the third jump in a chain
        // drains 10 × 3.24 = 32.4, or 48.6 while sprinting.
        for (int i = 1; i < clientConsecutiveJumps; i++) multiplier *= 1.8f;
        float drain = 10.0f * multiplier;
        if (mc.f_91074_ != null && mc.f_91074_.m_20142_()) drain *= 1.5f;
        clientStamina = Math.max(0f, clientStamina - drain);
    }

    @SubscribeEvent
    public void onLivingJump(LivingEvent.LivingJumpEvent event) {
        // Only the local player's jumps are counted, not other living entities'.
        if (event.getEntity() == mc.f_91074_) onClientJump();
    }

    /**
     * Counts non-empty stacks in the main list, the armor list and the first offhand slot, divided
     * by a fixed 41; for example 20 filled stacks give about 0.49.
     */
    private float getEncumbranceClient() {
        if (mc.f_91074_ == null) return 0f;
        int filled = 0;
        for (int i = 0; i < mc.f_91074_.m_150109_().f_35974_.size(); i++)
            if (!mc.f_91074_.m_150109_().m_8020_(i).m_41619_()) filled++;
        for (int i = 0; i < mc.f_91074_.m_150109_().f_35975_.size(); i++)
            if (!mc.f_91074_.m_150109_().f_35975_.get(i).m_41619_()) filled++;
        if (!mc.f_91074_.m_150109_().f_35976_.get(0).m_41619_()) filled++;
        return filled / 41f;
    }

    // ─────────────────────────────────────────────────────────────────────
    // SBW suppression via reflection
    //
    // CrossHairOverlay.hitIndicator/headIndicator/killIndicator are plain
    // int statics. We reset them to 0 every tick during an active match,
    // preventing the hit/headshot/kill marks from ever rendering.
    // ─────────────────────────────────────────────────────────────────────

    private static void suppressSBWIndicators() {
        try {
            // The class is looked up on every call; if it or the fields cannot be found, the
            // exception is swallowed and the tick goes on.
            Class<?> cho = Class.forName("com.atsuishio.superbwarfare.client.overlay.CrossHairOverlay");
            // The fields are static, so the receiver passed to setInt is null.
            cho.getField("hitIndicator").setInt(null, 0);
            cho.getField("headIndicator").setInt(null, 0);
            cho.getField("killIndicator").setInt(null, 0);
        } catch (Exception ignored) {}
    }

    // ─────────────────────────────────────────────────────────────────────
    // Camera shake
    // ─────────────────────────────────────────────────────────────────────
    private static int lastSlot      = -100;
    /**
     * Each frame adds a new random offset of up to ±2 × intensity degrees to yaw and ±1 ×
     * intensity to pitch, so the camera jitters without drifting.
     */
    @SubscribeEvent
    public void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // Skips the random offsets while the intensity is still near zero.
        if (shakeIntensity <= 0.01f) return;
        if (mc.f_91074_ == null || mc.f_91074_.m_5833_()) return;
        event.setYaw(event.getYaw()     + (float)(Math.random() - 0.5) * shakeIntensity * 4f);
        event.setPitch(event.getPitch() + (float)(Math.random() - 0.5) * shakeIntensity * 2f);
    }
}
