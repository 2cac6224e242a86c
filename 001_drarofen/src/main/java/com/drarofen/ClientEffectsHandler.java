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
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ClientEffectsHandler {

    private static final Minecraft mc = Minecraft.m_91087_();
    private static final ResourceLocation WIDGETS = new ResourceLocation("textures/gui/widgets.png");
    private static final ResourceLocation ICONS = new ResourceLocation("textures/gui/icons.png");

    // Screen shake
    private static float shakeIntensity = 0;

    // Death effect — plain int timer
    private static float deathAlpha = 0;
    private static int deathTimer = 0;
    private static boolean lastBlackScreenFlag = false;
    private static final int FADE_IN = 1;
    private static final int HOLD = 100;
    private static final int FADE_OUT = 15;

    // Hotbar slot change detection
    private static int lastSlot = -100;
    private static int hudTicksRemaining = 0;
    private static float hudAlpha = 0;
    private static final int VISIBLE_TICKS = 60;
    private static final int FADE_TICKS = 20;

    // Compact HUD dimensions
    private static final int BAR_W = 6;        // thin vertical bars
    private static final int BAR_H = 72;
    private static final int BAR_GAP = 3;
    private static final int ICON_H = 8;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        LocalPlayer player = mc.f_91074_;
        if (player == null) return;

        // Suppress SBW indicators
        if (MatchManager.getClientPhase() != MatchManager.MatchPhase.IDLE) {
            suppressSBWIndicators();
        }

        // Death detection
        boolean flag = MatchManager.isDeadScreenPlayer(player.m_20148_());
        if (flag && !lastBlackScreenFlag) {
            deathTimer = FADE_IN + HOLD + FADE_OUT;
        }
        lastBlackScreenFlag = flag;

        if (deathTimer > 0) {
            deathTimer--;
            int total = FADE_IN + HOLD + FADE_OUT;
            int elapsed = total - deathTimer;
            if (elapsed < FADE_IN) {
                deathAlpha = (float) elapsed / FADE_IN;
            } else if (elapsed < FADE_IN + HOLD) {
                deathAlpha = 1.0f;
            } else {
                deathAlpha = 1.0f - (float)(elapsed - FADE_IN - HOLD) / FADE_OUT;
            }
        } else {
            deathAlpha = 0;
        }

        // Hotbar slot change — show HUD briefly (not for spectators)
        if (MatchManager.getClientPhase() != MatchManager.MatchPhase.IDLE && !player.m_5833_()) {
            int cur = player.m_150109_().f_35977_;
            if (lastSlot == -100) {
                lastSlot = cur;
            } else if (cur != lastSlot) {
                hudTicksRemaining = VISIBLE_TICKS + FADE_TICKS;
                lastSlot = cur;
            }
        }

        // Update HUD alpha — full at VISIBLE, fade over FADE_TICKS after
        if (hudTicksRemaining > 0) hudTicksRemaining--;
        if (hudTicksRemaining > FADE_TICKS) {
            hudAlpha = 1.0f;
        } else if (hudTicksRemaining > 0) {
            hudAlpha = (float) hudTicksRemaining / FADE_TICKS;
        } else {
            hudAlpha = 0;
        }

        // Screen shake
        if (deathAlpha > 0.5f) {
            shakeIntensity = 0;
        } else if (player.m_21023_(MobEffects.f_19604_)) {
            shakeIntensity = Math.min(shakeIntensity + 0.05f, 1.0f);
        } else {
            shakeIntensity = Math.max(shakeIntensity - 0.05f, 0.0f);
        }
    }

    @SubscribeEvent
    public void onRenderOverlayPre(RenderGuiOverlayEvent.Pre event) {
        if (mc.f_91074_ == null) return;
        if (MatchManager.getClientPhase() == MatchManager.MatchPhase.IDLE) return;
        if (mc.f_91074_.m_5833_()) return;

        String id = event.getOverlay().id().toString();

        if (id.contains("superbwarfare")) {
            event.setCanceled(true);
            return;
        }

        if (id.contains("experience") || id.contains("armor") || id.contains("effect") || id.contains("potion")) {
            event.setCanceled(true);
            return;
        }

        if (event.getOverlay() == VanillaGuiOverlay.PLAYER_HEALTH.type()
                || event.getOverlay() == VanillaGuiOverlay.FOOD_LEVEL.type()
                || event.getOverlay() == VanillaGuiOverlay.AIR_LEVEL.type()) {
            event.setCanceled(true);
        } else if (event.getOverlay() == VanillaGuiOverlay.HOTBAR.type()) {
            event.setCanceled(true);
            drawHotbar(event.getGuiGraphics());
            if (deathAlpha <= 0.01f) {
                drawVerticalBars(event.getGuiGraphics());
            }
        }
    }

    @SubscribeEvent
    public void onRenderOverlayPost(RenderGuiOverlayEvent.Post event) {
        if (mc.f_91074_ == null) return;
        if (MatchManager.getClientPhase() == MatchManager.MatchPhase.IDLE) return;

        if (deathAlpha > 0.01f) {
            GuiGraphics gui = event.getGuiGraphics();
            int w = mc.m_91268_().m_85445_();
            int h = mc.m_91268_().m_85446_();
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            int color = ((int) (deathAlpha * 255) << 24);
            gui.m_280509_(0, 0, w, h, color);
            RenderSystem.disableBlend();
        }
    }

    private void drawHotbar(GuiGraphics gui) {
        LocalPlayer player = mc.f_91074_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();
        int x = sw / 2 - 91;
        int y = sh - 22;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, hudAlpha);

        // Vanilla hotbar background
        gui.m_280398_(WIDGETS, x, y, 0, 0, 0, 182, 22, 256, 256);
        // Selection highlight
        int slot = player.m_150109_().f_35977_;
        gui.m_280398_(WIDGETS, x + slot * 20 - 1, y - 1, 0, 0, 22, 24, 22, 256, 256);

        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (!stack.m_41619_()) {
                gui.m_280480_(stack, x + i * 20 + 2, y + 2);
                gui.m_280370_(mc.f_91062_, stack, x + i * 20 + 2, y + 2);
            }
        }

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.disableBlend();
    }

    private void drawVerticalBars(GuiGraphics gui) {
        LocalPlayer player = mc.f_91074_;
        int sw = mc.m_91268_().m_85445_();
        int sh = mc.m_91268_().m_85446_();

        float hp = player.m_21223_();
        float maxHp = player.m_21233_();
        float hpPct = Math.min(hp / maxHp, 1.0f);

        int food = player.m_36324_().m_38702_();
        float foodPct = Math.min(food / 20.0f, 1.0f);

        int bottom = sh - 24;
        int top = bottom - BAR_H;

        int foodX = sw - BAR_W - 6;
        int hpX = foodX - BAR_GAP - BAR_W;
        int airX = hpX - BAR_GAP - BAR_W;

        // Food bar
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(foodX, top - ICON_H - 1, 0);
        gui.m_280168_().m_85841_(0.6666667f, 0.8888889f, 1f);
        gui.m_280398_(ICONS, 0, 0, 0, 16, 27, 9, 9, 256, 256);
        gui.m_280168_().m_85849_();

        gui.m_280509_(foodX, top, foodX + BAR_W, bottom, 0xFFFFFFFF);
        int fBlack = (int) (BAR_H * (1.0f - foodPct));
        if (fBlack > 0) gui.m_280509_(foodX, top, foodX + BAR_W, top + fBlack, 0xFF000000);

        // Health bar
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(hpX, top - ICON_H - 1, 0);
        gui.m_280168_().m_85841_(0.6666667f, 0.8888889f, 1f);
        gui.m_280398_(ICONS, 0, 0, 0, 16, 0, 9, 9, 256, 256);
        gui.m_280168_().m_85849_();

        gui.m_280509_(hpX, top, hpX + BAR_W, bottom, 0xFFFFFFFF);
        int hpBlack = (int) (BAR_H * (1.0f - hpPct));
        if (hpBlack > 0) gui.m_280509_(hpX, top, hpX + BAR_W, top + hpBlack, 0xFF000000);

        // Air bar
        int air = player.m_20146_();
        int maxAir = player.m_6062_();
        float airPct = Math.min((float) air / maxAir, 1.0f);
        gui.m_280168_().m_85836_();
        gui.m_280168_().m_252880_(airX, top - ICON_H - 1, 0);
        gui.m_280168_().m_85841_(0.6666667f, 0.8888889f, 1f);
        gui.m_280398_(ICONS, 0, 0, 0, 16, 18, 9, 9, 256, 256);
        gui.m_280168_().m_85849_();

        gui.m_280509_(airX, top, airX + BAR_W, bottom, 0xFFFFFFFF);
        int airBlack = (int) (BAR_H * (1.0f - airPct));
        if (airBlack > 0) gui.m_280509_(airX, top, airX + BAR_W, top + airBlack, 0xFF000000);
    }

    /**
     * Sets the SuperbWarfare CrossHairOverlay indicator fields to 0 via reflection.
     */
    private static void suppressSBWIndicators() {
        try {
            Class<?> c = Class.forName("com.atsuishio.superbwarfare.client.overlay.CrossHairOverlay");
            c.getField("hitIndicator").setInt(null, 0);
            c.getField("headIndicator").setInt(null, 0);
            c.getField("killIndicator").setInt(null, 0);
        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shakeIntensity <= 0.01f) return;
        if (mc.f_91074_ == null || mc.f_91074_.m_5833_()) return;

        float yaw = (float) (Math.random() - 0.5) * shakeIntensity * 4.0f;
        float pitch = (float) (Math.random() - 0.5) * shakeIntensity * 2.0f;
        event.setYaw(event.getYaw() + yaw);
        event.setPitch(event.getPitch() + pitch);
    }
}
