/*
 * Connects Forge game events to a team match run through MatchManager. The handlers cover per-tick
 * upkeep, damage and death, medic healing, chat routing and muzzle-flash effects. Most handlers
 * return early unless a match is running and the player is not marked dead. One handler object
 * holds the state the events share: a tick counter that the server tick advances and player ticks
 * read, UUID sets for the heavy-item slowdown and the below-75% health mark, and a queue of placed
 * flash blocks. spawnMuzzleFlash fills that queue and the server tick empties it. Logout and login
 * pass the player on to MatchManager.
 */
package com.drarofen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The handlers are instance methods that share fields, so the bus must be given this object rather
 * than the class, or the events will not reach them.
 */
public class GameEventHandler {

    /**
     * Only onServerTick advances this counter, and onPlayerTick reads it. Player ticks during one
     * server tick all see the same value, so the 20-tick work runs once per player per 20 ticks.
     */
    private int tickCounter = 0;
    /**
     * Each entry pairs a level with whole-number block coordinates. The same position can be
     * queued more than once, and the cleanup handles that because it checks the block before
     * replacing it.
     */
    private final List<Map.Entry<ServerLevel, Vec3>> pendingFlashRemoval = new ArrayList<>();

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Using only the END phase keeps this at once per tick, after the levels have ticked and
        // the flash handlers have queued their blocks.
        if (event.phase != TickEvent.Phase.END) return;

        MatchManager mgr = MatchManager.get();

        if (mgr.isPreparation()) {
            mgr.tickPreparation();
        }

        // This is called on every tick whatever the phase, so MatchManager's own state must decide
        // whether a countdown is running.
        mgr.tickEndMatchCountdown();

        tickCounter++;

        // Clean up pending flash light blocks every 2 ticks
        if (tickCounter % 2 == 0 && !pendingFlashRemoval.isEmpty()) {
            // The level fetched here only decides whether the loop runs at all, by being non-null.
            // Each queued entry then supplies its own level.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ServerLevel level = server.m_129783_();
                if (level != null) {
                    // Flash handlers run during level ticking, before this END phase. A flash
                    // placed in a tick that ends on an even count is cleared at the end of that
                    // same tick, and one placed in an odd-count tick lasts one more tick.
                    Iterator<Map.Entry<ServerLevel, Vec3>> it = pendingFlashRemoval.iterator();
                    while (it.hasNext()) {
                        Map.Entry<ServerLevel, Vec3> flash = it.next();
                        // Each flash is cleared in the level it was placed in.
                        level = flash.getKey();
                        Vec3 pos = flash.getValue();
                        // The stored coordinates are whole numbers, so the (int) cast gives back
                        // the flash block exactly.
                        BlockPos bp = new BlockPos((int) pos.f_82479_, (int) pos.f_82480_, (int) pos.f_82481_);
                        // The block is replaced only if it is still the flash block, so anything
                        // placed there since then is left alone.
                        if (level.m_8055_(bp).m_60713_(Blocks.f_152480_)) {
                            level.m_46597_(bp, Blocks.f_50016_.m_49966_());
                        }
                        // The entry is dropped whether or not the block matched, so each queued
                        // flash is tried exactly once.
                        it.remove();
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.m_5833_()) return;

        MatchManager mgr = MatchManager.get();
        if (!mgr.isMatchRunning() || !mgr.isActive()) return;
        if (mgr.isDead(sp.m_20148_())) return;

        // Weight and stamina run on every tick. The inventory attachment scan and the health
        // checks below run only once per second.
        handleWeightSystem(sp);
        StaminaSystem.tick(sp);

        // Run safe recovery every 20 ticks (1 second)
        if (tickCounter % 20 == 0) {
            handleSafeRecovery(sp, mgr);
            stripDisallowedAttachments(sp, mgr);
        }
    }

    @SubscribeEvent
    public void onLivingJump(LivingEvent.LivingJumpEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_5833_()) return;

        MatchManager mgr = MatchManager.get();
        if (!mgr.isMatchRunning() || !mgr.isActive()) return;
        if (mgr.isDead(sp.m_20148_())) return;

        StaminaSystem.onJump(sp);
    }

    private void stripDisallowedAttachments(ServerPlayer player, MatchManager mgr) {
        // Massacre players still need the scan when the disallowed list is empty, because their
        // Barrel value is zeroed anyway.
        boolean isMassacre = mgr.isMassacrePlayer(player.m_20148_());
        if (mgr.getDisallowedAttachments().isEmpty() && !isMassacre) return;

        // Every inventory slot is checked, not just the held item. A message is sent for each
        // stack that changed, so one pass can send several.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id == null || !id.toString().startsWith("superbwarfare:")) continue;
            if (!stack.m_41782_()) continue;
            CompoundTag nbt = stack.m_41783_();
            if (!nbt.m_128441_("Attachments")) continue;
            CompoundTag att = nbt.m_128469_("Attachments");
            boolean changed = false;

            for (String type : mgr.getDisallowedAttachments()) {
                // Attachment type names become tag keys by upper-casing the first letter, so
                // "barrel" becomes "Barrel". An empty type string would make substring throw.
                String nbtKey = type.substring(0, 1).toUpperCase() + type.substring(1);
                // A value of 0 counts as no attachment here. Only nonzero entries are reset and
                // counted as a change.
                if (att.m_128451_(nbtKey) != 0) {
                    att.m_128405_(nbtKey, 0);
                    changed = true;
                }
            }

            // Massacre players always lose their barrel attachment
            if (isMassacre && att.m_128451_("Barrel") != 0) {
                att.m_128405_("Barrel", 0);
                changed = true;
            }

            if (changed) {
                // For a Massacre player the reason reads "Massacre", even when a listed disallowed
                // type was also removed.
                String reason = isMassacre
                    ? "Massacre"
                    : String.join(", ", mgr.getDisallowedAttachments());
                player.m_213846_(Component.m_237110_("drarofen.attachment.stripped", reason));
            }
        }
    }

    /**
     * Holds the players this handler gave the heavy-item effect, so it removes only an effect it
     * added. Entries leave on logout or when the heavy items are gone.
     */
    private final Set<UUID> weightSlownessPlayers = new HashSet<>();

    private void handleWeightSystem(ServerPlayer player) {
        boolean hasHeavy = false;
        // The loop stops at the first of the three listed item ids, so one heavy item is enough
        // and carrying more adds nothing.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41619_()) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (id == null) continue;
            String idStr = id.toString();
            if (idStr.equals("superbwarfare:rpg")
                || idStr.equals("superbwarfare:mortar_deployer")
                || idStr.equals("superbwarfare:mortar_shell")) {
                hasHeavy = true;
                break;
            }
        }

        UUID uuid = player.m_20148_();
        boolean tracked = weightSlownessPlayers.contains(uuid);

        // The three branches act only on a change of state, or on a heavy carrier whose effect was
        // lost. A player who never carried a heavy item keeps any f_19597_ effect they got from
        // elsewhere.
        if (hasHeavy && !tracked) {
            weightSlownessPlayers.add(uuid);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Integer.MAX_VALUE, 0, false, false));
        } else if (!hasHeavy && tracked) {
            weightSlownessPlayers.remove(uuid);
            player.m_21195_(MobEffects.f_19597_);
        } else if (hasHeavy && tracked) {
            // Re-apply if the effect was removed or altered
            MobEffectInstance current = player.m_21124_(MobEffects.f_19597_);
            // The effect is re-applied when it is missing or when its duration or amplifier no
            // longer equal the values set on the lines above.
            if (current == null || current.m_19557_() != Integer.MAX_VALUE || current.m_19564_() != 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Integer.MAX_VALUE, 0, false, false));
            }
        }
    }

    // ── Safe Recovery System ──

    private final Set<UUID> wasBelow75 = new HashSet<>();

    /**
     * Runs once a second from onPlayerTick. pct is current over maximum health, so 14 of 20 gives
     * 0.7.
     */
    private void handleSafeRecovery(ServerPlayer player, MatchManager mgr) {
        float pct = player.m_21223_() / player.m_21233_();
        UUID id = player.m_20148_();

        // Remove the lingering effect at >= 50%
        if (pct >= 0.5f && player.m_21124_(MobEffects.f_19615_) != null) {
            player.m_21195_(MobEffects.f_19615_);
        }

        // Halve concussion duration when crossing 75%
        if (pct >= 0.75f && wasBelow75.contains(id)) {
            wasBelow75.remove(id);
            mgr.halveConcussion(player);
        }

        if (pct < 0.75f) {
            wasBelow75.add(id);
        } else {
            wasBelow75.remove(id);
        }

        FoodData food = player.m_36324_();
        // Safe HP recovery
        if (!(pct >= 0.75f || pct < 0.5f)) {
            long now = System.currentTimeMillis();
            long lastDmg = mgr.getLastDamageTime(id);
            boolean notMoving = !player.m_20142_() && player.m_20184_().m_165925_() < 0.001;
            boolean safe = (now - lastDmg) >= 15000 && food.m_38702_() > 15 && notMoving;

            if (safe && (now - mgr.getLastRecoveryTime(id)) >= 15000 && player.m_21223_() < player.m_21233_()) {
                player.m_5634_(1.0f);
                mgr.recordRecovery(id);
            }
        }

        // Below 50%: regen only works if food+saturation > 0
        if (pct < 0.5f && player.m_21124_(MobEffects.f_19615_) != null) {
            // Below half health with the f_19615_ effect, this adds 0.05 per check, which is once
            // a second. At 9/20 (0.45), one full point takes 20 seconds, and only while both food
            // values are above zero.
            if (food.m_38702_() > 0 && food.m_38722_() > 0) {
                player.m_5634_(0.05f);
            }
        }
    }

    // ── Health System ──

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;

        MatchManager mgr = MatchManager.get();
        // Unlike the tick handlers, this one does not require isActive, so damage is also
        // cancelled during preparation.
        if (!mgr.isMatchRunning()) return;
        if (mgr.isDead(player.m_20148_())) return;

        // Zero damage during preparation
        if (mgr.isPreparation()) {
            event.setCanceled(true);
            return;
        }

        // Headshot instant kill
        String damageMsg = event.getSource().m_19385_();
        // A "headshot" message id sets the amount to max health plus one. That always reaches the
        // lethal branch below.
        if (damageMsg != null && damageMsg.contains("headshot")) {
            event.setAmount(player.m_21233_() + 1.0f);
        }

        // The damage time recorded here is what the 15-second wait in handleSafeRecovery measures
        // from.
        mgr.recordDamage(player.m_20148_());
        mgr.applyInjuryDebuffs(player, event.getAmount());

        // If damage would kill, cancel and trigger death
        if (event.getAmount() >= player.m_21223_()) {
            event.setCanceled(true);
            mgr.handleDeath(player);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;

        MatchManager mgr = MatchManager.get();
        if (!mgr.isMatchRunning() || !mgr.isActive()) return;
        if (mgr.isDead(player.m_20148_())) return;

        // This catches deaths that do not pass through the lethal branch in onLivingHurt, and
        // sends them to the same handleDeath.
        event.setCanceled(true);
        mgr.handleDeath(player);
    }

    // ── Medic Self-Heal ──

    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;

        MatchManager mgr = MatchManager.get();
        if (!mgr.isMatchRunning() || mgr.isPreparation()) return;
        if (mgr.isDead(player.m_20148_())) return;

        ItemStack stack = event.getItemStack();
        if (stack.m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return;
        if (!id.toString().equals("minecraft:enchanted_golden_apple")) return;
        if (!mgr.isMedic(player.m_20148_())) return;

        float pct = player.m_21223_() / player.m_21233_();
        // Self-healing is allowed only at or below half health: 10/20 (0.5) passes and 12/20 (0.6)
        // is refused. An allowed use is only recorded once eating finishes.
        if (pct > 0.5f) {
            event.setCanceled(true);
            player.m_213846_(
                Component.m_237115_("drarofen.medic.self_heal_error").m_130940_(ChatFormatting.RED));
        } else if (mgr.hasSelfHealed(player.m_20148_())) {
            event.setCanceled(true);
            player.m_213846_(
                Component.m_237115_("drarofen.medic.self_heal_used").m_130940_(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;

        MatchManager mgr = MatchManager.get();
        if (!mgr.isMatchRunning() || mgr.isPreparation()) return;

        ItemStack stack = event.getItem();
        if (stack.m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return;
        if (!id.toString().equals("minecraft:enchanted_golden_apple")) return;
        if (!mgr.isMedic(player.m_20148_())) return;

        // Mark self-heal used after eating finishes
        mgr.setSelfHealed(player.m_20148_());
    }

    // ── Medic: Heal Ally ──

    @SubscribeEvent
    public void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;
        if (!MatchManager.get().isMatchRunning()) return;
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        // The click fires once for each hand; the apple is the main hand's, so it acts once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        MatchManager mgr = MatchManager.get();
        if (!mgr.isMatchRunning() || mgr.isPreparation()) return;
        if (mgr.isDead(player.m_20148_()) || mgr.isDead(target.m_20148_())) return;

        // Medic interacting with teammate holding enchanted golden apple
        if (!mgr.isMedic(player.m_20148_())) return;
        // Teams are compared with !=, as references.
        if (mgr.getPlayerTeam(player.m_20148_()) != mgr.getPlayerTeam(target.m_20148_())) return;

        ItemStack held = player.m_150109_().m_36056_();
        if (held.m_41619_()) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        if (id == null || !id.toString().equals("minecraft:enchanted_golden_apple")) return;

        // Consume one apple
        if (!player.m_150110_().f_35937_) {
            held.m_41774_(1);
        }

        // The durations are in ticks: 100 is 5 seconds with amplifier 1, and 2400 is 2 minutes
        // with amplifier 0.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1, false, false));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 2400, 0, false, false));

        target.m_213846_(
            Component.m_237115_("drarofen.medic.was_healed").m_130940_(ChatFormatting.GREEN));
        player.m_213846_(
            Component.m_237115_("drarofen.medic.healed_ally").m_130940_(ChatFormatting.GREEN));
    }

    // ── Ghost Chat ──

    @SubscribeEvent
    public void onServerChat(ServerChatEvent event) {
        MatchManager mgr = MatchManager.get();
        if (!mgr.isMatchRunning()) return;

        ServerPlayer sender = event.getPlayer();
        UUID senderId = sender.m_20148_();

        boolean senderDead = mgr.isDead(senderId);
        String senderName = sender.m_36316_().getName();

        Component formatted;
        if (senderDead) {
            formatted = Component.m_237110_("drarofen.chat.ghost_prefix", senderName)
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(event.getMessage());
        } else {
            MatchManager.Team team = mgr.getPlayerTeam(senderId);
            // Players on neither RED nor BLUE, including a null team, get a white prefix.
            ChatFormatting color = team == MatchManager.Team.RED ? ChatFormatting.RED :
                                   team == MatchManager.Team.BLUE ? ChatFormatting.BLUE :
                                   ChatFormatting.WHITE;
            formatted = Component.m_237110_("drarofen.chat.player_prefix", senderName)
                .m_130940_(color)
                .m_7220_(event.getMessage());
        }

        // Send to all players based on ghost/live filter
        MinecraftServer server = sender.m_20194_();
        // The sender is in this list with the same dead state, so they see their own message.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            boolean receiverDead = mgr.isDead(player.m_20148_());
            // Dead and living players only see messages from their own group
            if (senderDead && !receiverDead) continue;
            if (!senderDead && receiverDead) continue;
            player.m_213846_(formatted);
        }

        // Cancelling stops the normal broadcast, so each player gets only the filtered copy sent
        // above.
        event.setCanceled(true);
    }

    // ── Muzzle Flash ──

    @SubscribeEvent
    public void onProjectileJoinWorld(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        Entity entity = event.getEntity();
        if (!(entity instanceof Projectile proj)) return;
        Entity owner = proj.m_19749_();
        // A shot can call spawnMuzzleFlash twice, once when the projectile joins the level and
        // again in onLivingHurtFlash when it hits.
        if (!(owner instanceof ServerPlayer shooter)) return;
        spawnMuzzleFlash(shooter);
    }

    @SubscribeEvent
    public void onLivingHurtFlash(LivingHurtEvent event) {
        // This also fires for any hurt whose m_7639_ entity is a server player, whatever the
        // weapon. spawnMuzzleFlash then filters by the held item.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer shooter)) return;
        spawnMuzzleFlash(shooter);
    }

    private void spawnMuzzleFlash(Entity shooter) {
        if (!(shooter instanceof ServerPlayer player)) return;
        if (player.m_5833_()) return;
        if (player.m_9236_().m_5776_()) return;

        MatchManager mgr = MatchManager.get();
        if (!mgr.isMatchRunning() || mgr.isPreparation()) return;
        if (mgr.isDead(player.m_20148_())) return;

        ItemStack stack = player.m_150109_().m_36056_();
        if (stack.m_41619_()) return;
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId == null) return;

        String idStr = itemId.toString();
        // Only superbwarfare items count. Ids containing any of the listed words are skipped, as
        // they are not treated as firing weapons.
        if (!idStr.startsWith("superbwarfare:")) return;
        if (idStr.contains("grenade") || idStr.contains("ammo") || idStr.contains("plate")
            || idStr.contains("rocket") || idStr.contains("mortar_shell")
            || idStr.contains("drone") || idStr.contains("monitor")) {
            return;
        }

        boolean isSuppressed = hasSuppressor(stack);

        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_();

        // The muzzle height depends on pose: 1.4 crouching, 0.4 swimming and 1.6 otherwise, added
        // to the player's position.
        double muzzleY = switch (player.m_20089_()) {
            case CROUCHING -> 1.4;
            case SWIMMING -> 0.4;
            default -> 1.6;
        };
        Vec3 muzzleBase = player.m_20182_().m_82520_(0, muzzleY, 0);

        BlockPos flashPos = null;
        BlockPos baseBP = BlockPos.m_274561_(muzzleBase.f_82479_, muzzleBase.f_82480_, muzzleBase.f_82481_);
        // If the muzzle block fails m_60795_(), points 0.5, 1.0, 1.5 and 2.0 along the look vector
        // are probed, and the first that passes is used. If all four fail, flashPos stays null and
        // no block is placed.
        if (!level.m_8055_(baseBP).m_60795_()) {
            for (double dist = 0.5; dist <= 2.0; dist += 0.5) {
                Vec3 check = muzzleBase.m_82520_(look.f_82479_ * dist, look.f_82480_ * dist, look.f_82481_ * dist);
                BlockPos bp = BlockPos.m_274561_(check.f_82479_, check.f_82480_, check.f_82481_);
                if (level.m_8055_(bp).m_60795_()) {
                    flashPos = bp;
                    break;
                }
            }
        } else {
            flashPos = baseBP;
        }

        // Dark conditions check — suppressor removes flash entirely
        if (!isSuppressed && flashPos != null) {
            // Day time mod 24000 decides night. For example 23500 or 500 is dark, while 6000 is
            // not. A storm needs both level checks to be true.
            long time = level.m_46468_() % 24000;
            boolean isNight = time >= 13000 || time < 1000;
            boolean isStorming = level.m_46471_() && level.m_46470_();

            if (isNight || isStorming) {
                level.m_46597_(flashPos, Blocks.f_152480_.m_49966_());
                // Coordinates are stored as whole numbers so that the int cast in onServerTick
                // gives back this exact block.
                pendingFlashRemoval.add(Map.entry(level, new Vec3(flashPos.m_123341_(), flashPos.m_123342_(), flashPos.m_123343_())));
            }
        }

        // Smoke trail — always shown, even with suppressor
        if (Math.random() < 0.3) {
            // The smoke point is one block ahead on the horizontal axes only. There is a 30%
            // chance of it per call.
            Vec3 smokeOrigin = muzzleBase.m_82520_(look.f_82479_ * 1.0, 0, look.f_82481_ * 1.0);
            level.m_8767_(ParticleTypes.f_123759_,
                smokeOrigin.f_82479_, smokeOrigin.f_82480_, smokeOrigin.f_82481_, 1, 0, 0, 0, 0);
        }

        // Extra flash particles — skipped with suppressor
        if (!isSuppressed && Math.random() < 0.1) {
            // With a 10% chance, 3 + (int)(random * 2) gives 3 or 4 particles, spread 0.3 on each
            // axis.
            level.m_8767_(ParticleTypes.f_123756_,
                muzzleBase.f_82479_, muzzleBase.f_82480_, muzzleBase.f_82481_,
                3 + (int) (Math.random() * 2), 0.3, 0.3, 0.3, 3);
        }
    }

    private boolean hasSuppressor(ItemStack stack) {
        if (!stack.m_41782_()) return false;
        CompoundTag nbt = stack.m_41783_();
        if (nbt == null || !nbt.m_128441_("Attachments")) return false;
        CompoundTag att = nbt.m_128469_("Attachments");
        // Only a Barrel value of 2 counts as a suppressor. Massacre players have Barrel reset to
        // 0, so their shots are never suppressed.
        return att.m_128451_("Barrel") == 2;
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Clearing the entry means that when the player logs back in while carrying a heavy item,
        // the effect is applied again from scratch.
        weightSlownessPlayers.remove(player.m_20148_());
        MatchManager.get().handlePlayerDisconnect(player);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MatchManager.get().handlePlayerReconnect(player);
    }
}
