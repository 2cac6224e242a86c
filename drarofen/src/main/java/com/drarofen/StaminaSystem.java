package com.drarofen;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;

/**
 * STAMINA SYSTEM.
 *
 * Key design philosophy:
 *   Normal walking should ALMOST NEVER deplete stamina.
 *   Only exhausting actions (sprint, consecutive jumps, heavy carry) should drain it.
 *   Rest, crouch, or just exist → stamina recovers steadily.
 *
 * Parameters calibrated so:
 *   - Walking forward continuously barely dents stamina
 *   - Sprinting empties a full bar in ~10 seconds (200 ticks)
 *   - Bunny-hopping 3–4 times drains a good chunk
 *   - Standing still recovers a full bar in ~6 seconds (125 ticks)
 *   - Crouching recovers ~1.5× faster than standing
 */
public class StaminaSystem {

    // ── Constants ────────────────────────────────────────────────────────────
    private static final UUID STAMINA_SPEED_UUID  =
        UUID.fromString("a1b2c3d4-e5f6-7890-abcd-ef1234567890");

    private static final float MAX_STAMINA              = 100F;

    // Drain values per tick
    private static final float SPRINT_DRAIN             = 0.50F;   // 100/0.50 = 200 ticks = 10s to empty
    private static final float WALK_DRAIN               = 0.015F;  // Negligible (~5.5 min to drain)
    private static final float JUMP_BASE_DRAIN          = 10.0F;   // Per jump
    private static final float JUMP_BUNNY_MULTIPLIER    = 1.8F;    // Each consecutive jump costs more
    private static final float STAND_RECOVER            = 0.80F;   // Recovers full bar in ~125 ticks
    private static final float WALK_RECOVER             = 0.30F;   // Slower while walking
    private static final float CROUCH_RECOVER           = 1.20F;   // 1.5× standing recovery

    // Thresholds
    private static final float SPRINT_MIN_THRESHOLD     = 30F;     // Below this, sprinting stops while airborne
    private static final float SPRINT_FORCE_STOP        = 0F;      // At 0, force stop sprint
    private static final float SPEED_PENALTY_THRESHOLD  = 25F;     // Below this, movement slows

    // ── Per-player data ──────────────────────────────────────────────────────
    private static final Map<UUID, float[]> playerData = new HashMap<>();
    // [0] = stamina
    // [1] = consecutiveJumps (int stored as float)
    // [2] = groundTicks (int stored as float) — ticks since last airborne
    // [3] = wasSprinting (boolean stored as float: 0 or 1)

    private static float[] getData(UUID id) {
        // A player with no entry starts at full stamina with no jump chain. The array is shared
        // with the map and updated in place.
        return playerData.computeIfAbsent(id, k -> new float[]{ MAX_STAMINA, 0, 0, 0 });
    }

    public static float getStamina(ServerPlayer player) {
        return getData(player.m_20148_())[0];
    }

    public static float getMaxStamina() { return MAX_STAMINA; }

    public static float getStaminaPercent(ServerPlayer player) {
        return getStamina(player) / MAX_STAMINA;
    }

    // ── MAIN TICK ────────────────────────────────────────────────────────────
    public static void tick(ServerPlayer player) {
        UUID  id    = player.m_20148_();
        float[] d   = getData(id);
        float  s    = d[0];
        int    cj   = (int) d[1];
        int    gt   = (int) d[2];

        boolean sprinting   = player.m_20142_();
        boolean onGround    = player.m_20096_();
        boolean moving      = player.m_20184_().m_165925_() > 0.001;
        boolean crouching   = player.m_6144_();
        boolean airborne    = !onGround;

        // Encumbrance factor: nearly-full inventory costs more stamina
        float encumbrance = getEncumbrance(player);

        // ── Ground timer / consecutive jump reset ─────────────────────────
        if (onGround) {
            gt++;
            // Reset consecutive jumps only after being grounded for more than 4 ticks
            if (gt > 4) cj = 0;
        } else {
            gt = 0;
        }

        // ── Stamina drain / recovery ──────────────────────────────────────

        // Force stop sprint at 0
        if (s <= SPRINT_FORCE_STOP && sprinting) {
            player.m_6858_(false); // setSprinting(false)
        }

        // Exhausted: very low stamina also limits sprint
        if (s < SPRINT_MIN_THRESHOLD && sprinting && !onGround) {
            // Can't sprint while airborne when exhausted
            player.m_6858_(false);
        }

        // `sprinting` was read before the calls above cleared the flag, so the tick that stops a
        // sprint still drains at the sprint rate.
        if (sprinting && moving) {
            // Sprinting: heavy drain, modified by encumbrance
            float drain = SPRINT_DRAIN * (1f + encumbrance * 1.5f);
            s -= drain;
        } else if (moving && onGround) {
            // Walking: nearly negligible drain
            // Crouching walk drains even less
            float walkMult = crouching ? 0.3f : 1.0f;
            s -= WALK_DRAIN * walkMult;
        }

        // Recovery when not sprinting and on ground
        if (!sprinting && onGround) {
            if (crouching) {
                s += CROUCH_RECOVER;
            } else if (moving) {
                s += WALK_RECOVER;
            } else {
                s += STAND_RECOVER;
            }
        }

        // Airborne without sprinting: slow passive recovery
        if (airborne && !sprinting) {
            // This recovers 1 point per 20 ticks while falling or jumping without sprinting.
            s += 0.05f;
        }

        // Stamina is always kept within 0 to MAX_STAMINA.
        d[0] = Math.max(0, Math.min(MAX_STAMINA, s));
        d[1] = cj;
        d[2] = gt;
        d[3] = sprinting ? 1f : 0f;
        playerData.put(id, d);

        // ── Apply speed modifier ──────────────────────────────────────────
        applySpeedPenalty(player, d[0]);
    }

    // ── Jump handler ─────────────────────────────────────────────────────────
    public static void onJump(ServerPlayer player) {
        UUID  id     = player.m_20148_();
        float[] d    = getData(id);
        float  s     = d[0];
        int    cj    = (int) d[1];
        float  encumb = getEncumbrance(player);

        // Bunny hopping costs exponentially more
        cj++;
        float multiplier = 1f;
        // The multiplier is 1.8^(cj − 1). The third jump in a row costs 10 × 3.24 = 32.4 with an
        // empty inventory, or 48.6 if sprinting.
        for (int i = 1; i < cj; i++) multiplier *= JUMP_BUNNY_MULTIPLIER;

        // An encumbrance of 0.5 doubles the cost, because 1 + 0.5 × 2 = 2.
        float cost = JUMP_BASE_DRAIN * multiplier * (1f + encumb * 2f);

        // Sprinting jump costs more
        if (player.m_20142_()) cost *= 1.5f;

        s -= cost;
        // The cost is never negative, so only the lower bound needs clamping here.
        d[0] = Math.max(0, s);
        d[1] = cj;
        playerData.put(id, d);

        // If completely drained, prevent sprinting mid-jump
        if (d[0] <= 0) player.m_6858_(false);
    }

    // ── Speed penalty ─────────────────────────────────────────────────────────
    private static void applySpeedPenalty(ServerPlayer player, float stamina) {
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed == null) return;
        // The old modifier is removed every tick before any new one is added. Modifiers therefore
        // never stack, and full speed returns once stamina is above 25. Adding a second modifier
        // with the same UUID would fail.
        speed.m_22120_(STAMINA_SPEED_UUID);

        if (stamina <= SPEED_PENALTY_THRESHOLD) {
            // At a stamina of 10, exhaustion is 1 − 10/25 = 0.6, giving a −0.15 total multiplier.
            // At 0 the penalty is −0.25, and at exactly 25 a zero-strength modifier is added.
            float exhaustion = 1f - (stamina / SPEED_PENALTY_THRESHOLD);
            double penalty = -0.25 * exhaustion;   // up to -25% speed
            speed.m_22125_(new AttributeModifier(
                STAMINA_SPEED_UUID, "Stamina exhaustion", penalty,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    // ── Encumbrance (0 = empty, ~1 = full inventory) ─────────────────────────
    private static float getEncumbrance(ServerPlayer player) {
        int filled = 0;
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            if (!player.m_150109_().m_8020_(i).m_41619_()) filled++;
        }
        for (int i = 0; i < player.m_150109_().f_35975_.size(); i++)
            if (!player.m_150109_().f_35975_.get(i).m_41619_()) filled++;
        if (!player.m_150109_().f_35976_.get(0).m_41619_()) filled++;
        // With 41 as the divisor, 20 filled slots give about 0.49.
        return filled / 41f;
    }

    // ── Reset ────────────────────────────────────────────────────────────────
    public static void reset(ServerPlayer player) {
        UUID id = player.m_20148_();
        // The next access recreates the entry at full stamina.
        playerData.remove(id);
        AttributeInstance speed = player.m_21051_(Attributes.f_22279_);
        if (speed != null) speed.m_22120_(STAMINA_SPEED_UUID);
    }

    public static void resetAll() { playerData.clear(); }
}
