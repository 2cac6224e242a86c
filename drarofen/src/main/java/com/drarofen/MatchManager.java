/*
 * Runs a two-team elimination match on the server through the single INSTANCE. startMatch resets
 * per-match state, shuffles online players into red and blue lists, builds scoreboard and voice
 * groups, hands out kits and roles, teleports both teams and enters PREPARATION. The server has to
 * call tickPreparation and tickEndMatchCountdown every tick: the first counts 600 ticks down and
 * switches to ACTIVE, and the second calls endMatch 100 ticks after checkWinCondition finds a side
 * with nobody standing. Deaths and disconnects mark participants in deadPlayers, drop their gear
 * and estimated ammo, and recheck victory. Phase changes and black-screen flags reach clients as
 * NetworkHandler packets, and endMatch restores players and empties the per-match collections.
 */
package com.drarofen;

import com.drarofen.network.BlackScreenPacket;
import com.drarofen.network.MatchStatePacket;
import com.drarofen.network.NetworkHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Per-match state lives in plain collections on one instance. Only deadScreenPlayers is a
 * synchronized set, and only clientPhase and endMatchCountdown are volatile.
 */
public class MatchManager {

    /**
     * Built eagerly when the class loads, so get() never returns null.
     */
    private static final MatchManager INSTANCE = new MatchManager();

    public static MatchManager get() { return INSTANCE; }

    /**
     * Owned here. startMatch gives it the server before creating groups, handleDeath moves players
     * to the dead group, and endMatch restores players and removes the groups.
     */
    private final VoiceChatManager voiceChat = new VoiceChatManager();

    public VoiceChatManager getVoiceChat() { return voiceChat; }

    // Nombres de scoreboard Teams
    private static final String RED_TEAM_NAME = "RED_TEAM";
    private static final String BLUE_TEAM_NAME = "BLUE_TEAM";
    /**
     * Holds dead and combat-logged participants. assignPlayerToTeam also uses it for Team.NONE.
     */
    private static final String DEAD_CHAT_NAME = "DEAD_CHAT";

    // IDs de items SBW
    private static final String RED_WEAPON  = "superbwarfare:ak_47";
    /**
     * Red and blue ammo share one id, so dropEstimatedAmmo drops the same item whichever side
     * died.
     */
    private static final String RED_AMMO    = "superbwarfare:rifle_ammo";
    private static final String RED_HELMET  = "superbwarfare:ru_helmet_6b47";
    private static final String RED_CHEST   = "superbwarfare:ru_chest_6b43";
    private static final String BLUE_WEAPON = "superbwarfare:m_4";
    private static final String BLUE_AMMO   = "superbwarfare:rifle_ammo";
    private static final String BLUE_HELMET = "superbwarfare:us_helmet_pasgt";
    private static final String BLUE_CHEST  = "superbwarfare:us_chest_iotv";
    private static final String ARMOR_PLATE = "superbwarfare:armor_plate";
    private static final String RED_GRENADE    = "superbwarfare:rgo_grenade";
    private static final String BLUE_GRENADE   = "superbwarfare:hand_grenade";
    private static final String SMOKE = "superbwarfare:m18_smoke_grenade";
    /**
     * These public ids are used in assignSpecialRoles, where each role's items go to exactly one
     * player per side.
     */
    public  static final String RPG7_ID = "superbwarfare:rpg";
    public  static final String ROCKET_RPG = "superbwarfare:rpg_rocket_standard";
    public  static final String DRONE = "superbwarfare:drone";
    public  static final String DRONE_MONITOR = "superbwarfare:monitor";
    public  static final String MORTAR_ID = "superbwarfare:mortar_deployer";
    public  static final String MORTAR_SHELL = "superbwarfare:mortar_shell";

    /**
     * At 20 ticks per second this is the 30 in the initial boss bar label. It is also the duration
     * of the f_19597_ effect applied at start.
     */
    private static final int PREPARATION_TICKS = 600;  // 30 segundos
    /**
     * Each kit gets this much ammo, and the same value is recorded in initialAmmoGiven.
     * dropEstimatedAmmo also falls back to it when no record exists.
     */
    private static final int BASE_AMMO_QTY     = 120;

    // ================== ESTADO ==================

    public enum MatchPhase { IDLE, PREPARATION, ACTIVE }
    /**
     * NONE is what getPlayerTeam returns for ids with no entry, so callers never get null from it.
     */
    public enum Team       { RED, BLUE, NONE }

    // Jugadores que deben ver pantalla negra (muertos permanentes)
    private static final Set<UUID> deadScreenPlayers =
            Collections.synchronizedSet(new HashSet<>());

    /**
     * Static and shared by every caller. handleDeath adds ids, sendStateToPlayer replays them to a
     * joining client, and endMatch sends a false flag for each id before clearing the set.
     */
    public static void addDeadScreenPlayer(UUID id)    { deadScreenPlayers.add(id); }
    public static void removeDeadScreenPlayer(UUID id) { deadScreenPlayers.remove(id); }
    public static boolean isDeadScreenPlayer(UUID id)  { return deadScreenPlayers.contains(id); }
    public static void clearDeadScreenPlayers()        { deadScreenPlayers.clear(); }

    // Estado en el cliente (actualizado por paquetes)
    private static volatile MatchPhase clientPhase = MatchPhase.IDLE;
    /**
     * A static slot separate from the instance field phase. Being volatile, a value written on one
     * thread is seen by readers on another.
     */
    public static MatchPhase getClientPhase()            { return clientPhase; }
    public static void setClientPhase(MatchPhase phase)  { clientPhase = phase; }

    /**
     * Ticks left before endMatch runs, where 0 means nothing is pending. checkWinCondition sets it
     * to 100, and endMatch zeroes it.
     */
    private volatile int endMatchCountdown = 0;
    /**
     * A null value means a draw. It is only read when the countdown reaches zero.
     */
    private Team pendingEndMatchWinner = null;

    /**
     * Moves from IDLE to PREPARATION in startMatch, then to ACTIVE in finishPreparation, and back
     * to IDLE in endMatch.
     */
    private MatchPhase phase = MatchPhase.IDLE;
    /**
     * A key here is what makes someone a participant for the disconnect, reconnect, death and win
     * checks. Entries stay after death, and deadPlayers marks who is out.
     */
    private final Map<UUID, Team> playerTeams = new HashMap<>();
    private final Set<UUID> medics = new HashSet<>();
    /**
     * Medics get an explicit false entry when picked. Everyone else reads as false through the
     * default in hasSelfHealed.
     */
    private final Map<UUID, Boolean> hasSelfHealed = new HashMap<>();
    /**
     * Both maps hold System.currentTimeMillis values. The getters return 0 for players with no
     * record, so the time elapsed since then comes out very large.
     */
    private final Map<UUID, Long> lastDamageTime = new HashMap<>();
    private final Map<UUID, Long> lastRecoveryTime = new HashMap<>();
    /**
     * Read by dropEstimatedAmmo as the base of its estimate. Cleared at both start and end.
     */
    private final Map<UUID, Integer> initialAmmoGiven = new HashMap<>();
    /**
     * Once an id is here, handleDeath and handlePlayerDisconnect return early for it.
     * checkWinCondition skips it as not standing.
     */
    private final Set<UUID> deadPlayers = new HashSet<>();
    private final Set<UUID> debuffApplied = new HashSet<>();
    /**
     * Entries are stored lowercase, so the add, remove and check methods ignore case. endMatch
     * clears the set, but startMatch does not.
     */
    private final Set<String> disallowedAttachments = new HashSet<>();

    /**
     * Filled by activateMassacre. A dead player is removed in handleDeath, and endMatch clears the
     * set.
     */
    private final Set<UUID> massacrePlayers = new HashSet<>();

    /**
     * Stays null until setSpawnPoint is called. teleportTeam leaves a team where it stands while
     * its spawn is null.
     */
    private BlockPos redSpawn = null;
    private BlockPos blueSpawn = null;
    /**
     * Used as the teleport dimension when setSpawnPoint was never called for that side.
     */
    private ResourceKey<Level> redDimension  = Level.f_46428_;
    private ResourceKey<Level> blueDimension = Level.f_46428_;

    /**
     * Only non-null between startMatch and the end of preparation or endMatch.
     */
    private ServerBossEvent bossBar;
    /**
     * Counts down from PREPARATION_TICKS. handlePlayerReconnect reuses it as the effect duration
     * so a returning player is released at the same moment as the others.
     */
    private int preparationTicksRemaining = 0;
    /**
     * Only set by startMatch. finishPreparation, distributeKits, checkWinCondition and
     * tickEndMatchCountdown all read it, so they depend on a match having been started.
     */
    private MinecraftServer currentServer;

    // ================== SPAWN ==================

    public void setSpawnPoint(Team team, BlockPos pos, ResourceKey<Level> dim) {
        // Any team other than RED, including NONE, writes the blue spawn and dimension.
        if (team == Team.RED)  { redSpawn  = pos; redDimension  = dim; }
        else                   { blueSpawn = pos; blueDimension = dim; }
    }

    public boolean hasSpawn(Team team) {
        // For the same reason, NONE is answered with the blue spawn's state.
        return team == Team.RED ? redSpawn != null : blueSpawn != null;
    }

    // ================== ESTADO ==================

    public MatchPhase getPhase()               { return phase; }
    public boolean isActive()                  { return phase == MatchPhase.ACTIVE; }
    public boolean isPreparation()             { return phase == MatchPhase.PREPARATION; }
    public boolean isMatchRunning()            { return phase == MatchPhase.PREPARATION || phase == MatchPhase.ACTIVE; }
    public Team getPlayerTeam(UUID id)         { return playerTeams.getOrDefault(id, Team.NONE); }
    public boolean isDead(UUID id)             { return deadPlayers.contains(id); }
    public boolean isMedic(UUID id)            { return medics.contains(id); }

    public boolean hasSelfHealed(UUID playerId) {
        return hasSelfHealed.getOrDefault(playerId, false);
    }

    public void setSelfHealed(UUID playerId) {
        hasSelfHealed.put(playerId, true);
    }

    /**
     * Only the ordinal is sent, so what clients see relies on the enum order IDLE=0,
     * PREPARATION=1, ACTIVE=2. Reordering MatchPhase changes what each number means.
     */
    private void broadcastPhase(MatchPhase newPhase) {
        NetworkHandler.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new MatchStatePacket(newPhase.ordinal())
        );
    }

    /**
     * Brings one client up to date on its own. It sends the current phase, then one
     * BlackScreenPacket with true for each id in deadScreenPlayers, so a late joiner sees the same
     * black screens as everyone else.
     */
    public void sendStateToPlayer(ServerPlayer player) {
        // Estado de fase
        NetworkHandler.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new MatchStatePacket(phase.ordinal())
        );
        // Todos los jugadores actualmente muertos con pantalla negra
        for (UUID deadId : deadScreenPlayers) {
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new BlackScreenPacket(deadId, true)
            );
        }
    }

    public void removeDebuffApplied(UUID playerId) {
        debuffApplied.remove(playerId);
    }

    public boolean isAttachmentDisallowed(String attachmentType) {
        // The query is lowercased to match the stored form. A null type throws
        // NullPointerException here, as it does in the add and remove methods.
        return disallowedAttachments.contains(attachmentType.toLowerCase());
    }

    public void disallowAttachment(String type) {
        disallowedAttachments.add(type.toLowerCase());
    }

    public void allowAttachment(String type) {
        disallowedAttachments.remove(type.toLowerCase());
    }

    public Set<String> getDisallowedAttachments() {
        // A read-only view, so it reflects later changes to the set, including the clear in
        // endMatch.
        return Collections.unmodifiableSet(disallowedAttachments);
    }

    public boolean isMassacrePlayer(UUID playerId) {
        return massacrePlayers.contains(playerId);
    }

    public Set<UUID> getMassacrePlayers() {
        return Collections.unmodifiableSet(massacrePlayers);
    }

    /**
     * Clears previous picks first, then collects every online player for whom m_5833_ is false and
     * who is not in deadPlayers, whether or not they are a participant. After a shuffle, the first
     * half, rounded down, goes into massacrePlayers and gets the forbidden message. The rest get
     * the has_barrels message with the allowed and total counts. For example, with 7 alive, 3 are
     * forbidden and 4 receive a message carrying 4 and 7.
     */
    public void activateMassacre(MinecraftServer server) {
        massacrePlayers.clear();

        // Recolecta todos los jugadores vivos
        List<ServerPlayer> alive = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (!p.m_5833_() && !deadPlayers.contains(p.m_20148_())) {
                alive.add(p);
            }
        }

        // The shuffle makes each activation pick a new random half.
        Collections.shuffle(alive);

        // Mitad = no pueden usar barriles
        int half = alive.size() / 2;
        for (int i = 0; i < half; i++) {
            massacrePlayers.add(alive.get(i).m_20148_());
            alive.get(i).m_213846_(
                    Component.m_237115_("drarofen.massacre.forbidden")
                            .m_130940_(ChatFormatting.RED)
            );
        }

        int allowed = alive.size() - half;
        // El resto solo puede usar barriles
        for (int i = half; i < alive.size(); i++) {
            alive.get(i).m_213846_(
                    Component.m_237110_("drarofen.massacre.has_barrels", allowed, alive.size())
                            .m_130940_(ChatFormatting.GREEN)
            );
        }

    }

    public long getLastDamageTime(UUID playerId) {
        return lastDamageTime.getOrDefault(playerId, 0L);
    }

    public void recordDamage(UUID id) {
        lastDamageTime.put(id, System.currentTimeMillis());
    }

    public long getLastRecoveryTime(UUID playerId) {
        return lastRecoveryTime.getOrDefault(playerId, 0L);
    }

    public void recordRecovery(UUID playerId) {
        lastRecoveryTime.put(playerId, System.currentTimeMillis());
    }

    // ================== SCOREBOARD TEAMS ==================

    private void createScoreboardTeams(MinecraftServer server) {
        // Each team is looked up by name and created only when absent, so teams left on the
        // scoreboard are reused. Display name, color and visibility NEVER are reapplied on every
        // call.
        Scoreboard sb = server.m_129896_();

        PlayerTeam red = sb.m_83489_(RED_TEAM_NAME);
        if (red == null) red = sb.m_83492_(RED_TEAM_NAME);
        red.m_83353_(Component.m_237113_("RED"));
        red.m_83351_(ChatFormatting.RED);
        red.m_83346_(net.minecraft.world.scores.Team.Visibility.NEVER);  // ocultar nombres

        PlayerTeam blue = sb.m_83489_(BLUE_TEAM_NAME);
        if (blue == null) blue = sb.m_83492_(BLUE_TEAM_NAME);
        blue.m_83353_(Component.m_237113_("BLUE"));
        blue.m_83351_(ChatFormatting.BLUE);
        blue.m_83346_(net.minecraft.world.scores.Team.Visibility.NEVER);  // ocultar nombres

        PlayerTeam dead = sb.m_83489_(DEAD_CHAT_NAME);
        if (dead == null) dead = sb.m_83492_(DEAD_CHAT_NAME);
        dead.m_83353_(Component.m_237113_("DEAD"));
        dead.m_83351_(ChatFormatting.GRAY);
        dead.m_83346_(net.minecraft.world.scores.Team.Visibility.NEVER);
    }

    private void removeScoreboardTeams(MinecraftServer server) {
        // Removes each of the three teams found by name.
        Scoreboard sb = server.m_129896_();
        sb.m_83475_(sb.m_83489_(RED_TEAM_NAME));
        sb.m_83475_(sb.m_83489_(BLUE_TEAM_NAME));
        sb.m_83475_(sb.m_83489_(DEAD_CHAT_NAME));
    }

    private void assignPlayerToTeam(ServerPlayer player, Team team) {
        Scoreboard sb = player.m_20194_().m_129896_();
        // NONE maps to DEAD_CHAT. The looked-up team must already exist, so createScoreboardTeams
        // has to run before any call here.
        String teamName = team == Team.RED ? RED_TEAM_NAME : (team == Team.BLUE ? BLUE_TEAM_NAME : DEAD_CHAT_NAME);
        sb.m_6546_(player.m_6302_(), sb.m_83489_(teamName));
    }

    private void removePlayerFromAllTeams(ServerPlayer player) {
        Scoreboard sb = player.m_20194_().m_129896_();
        // A player belongs to at most one scoreboard team, so leaving the current one leaves them
        // in none. With no team, nothing happens.
        PlayerTeam current = sb.m_83500_(player.m_6302_());
        if (current != null) {
            sb.m_6519_(player.m_6302_(), current);
        }
    }

    // ================== INICIO / FIN ==================

    public void startMatch(MinecraftServer server) {
        // Stored before anything else, because distributeKits reads currentServer while kits are
        // being handed out.
        this.currentServer = server;
        voiceChat.setServer(server);
        List<ServerPlayer> online = new ArrayList<>(server.m_6846_().m_11314_());
        // With nobody online the method returns before touching any state, and the phase stays as
        // it was.
        if (online.isEmpty()) return;

        // Clears the per-match maps from any earlier match. disallowedAttachments and
        // massacrePlayers are not cleared here, so settings made before the start carry into the
        // match.
        playerTeams.clear();
        medics.clear();
        hasSelfHealed.clear();
        lastDamageTime.clear();
        lastRecoveryTime.clear();
        initialAmmoGiven.clear();
        deadPlayers.clear();
        debuffApplied.clear();

        // After the shuffle, even indices go to red and odd ones to blue. For example, 5 players
        // split 3 red and 2 blue, so red holds the extra player on odd counts.
        Collections.shuffle(online);
        List<ServerPlayer> redList = new ArrayList<>();
        List<ServerPlayer> blueList = new ArrayList<>();
        for (int i = 0; i < online.size(); i++) {
            if (i % 2 == 0) redList.add(online.get(i));
            else blueList.add(online.get(i));
        }

        for (ServerPlayer p : redList) playerTeams.put(p.m_20148_(), Team.RED);
        for (ServerPlayer p : blueList) playerTeams.put(p.m_20148_(), Team.BLUE);

        createScoreboardTeams(server);
        for (ServerPlayer p : redList) assignPlayerToTeam(p, Team.RED);
        for (ServerPlayer p : blueList) assignPlayerToTeam(p, Team.BLUE);

        voiceChat.createMatchGroups();
        for (ServerPlayer p : redList) voiceChat.assignPlayerToTeam(p, Team.RED);
        for (ServerPlayer p : blueList) voiceChat.assignPlayerToTeam(p, Team.BLUE);

        // Runs as a command through the server's own command source. endMatch sets the rule back
        // to true.
        server.m_129892_().m_230957_(server.m_129893_(), "gamerule naturalRegeneration false");
        // Inventories are emptied before medics and kits are handed out, otherwise the clear would
        // wipe the items just given.
        for (ServerPlayer p : online) clearInventoryCompletely(p);
        // Medics are picked before distributeKits because assignSpecialRoles skips medics.
        // Swapping the order would let a medic also receive role items.
        assignMedics(redList, blueList);

        distributeKits(redList, Team.RED);
        distributeKits(blueList, Team.BLUE);

        // Teleporting comes after the kits, so players arrive already equipped.
        teleportTeam(redList, redSpawn, redDimension);
        teleportTeam(blueList, blueSpawn, blueDimension);

        // Every online player gets f_19597_ for PREPARATION_TICKS at amplifier 5, plus
        // m_20331_(true). finishPreparation undoes both for participants who are alive and online.
        for (ServerPlayer p : online) {
            p.m_7292_(new MobEffectInstance(MobEffects.f_19597_, PREPARATION_TICKS, 5, false, false));
            p.m_20331_(true);
        }

        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld != null) {
            // nextDouble is below 0.3 in about 30% of starts, which sets time 13000 with the first
            // m_8606_ arguments. Otherwise the level gets 6000 and the same arguments endMatch
            // uses.
            if (new Random().nextDouble() < 0.3) {
                overworld.m_8615_(13000L);
                overworld.m_8606_(0, 6000, true, false);
            } else {
                overworld.m_8615_(6000L);
                overworld.m_8606_(6000, 0, false, false);
            }
        }

        // The label starts at 30, matching 600 ticks / 20. Only players online now are added;
        // handlePlayerReconnect adds late players.
        bossBar = new ServerBossEvent(
                Component.m_237110_("drarofen.preparation", 30),
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.PROGRESS
        );
        bossBar.m_142711_(1.0f);
        for (ServerPlayer p : online) bossBar.m_6543_(p);

        // The phase changes only after all setup is done, and then it is broadcast.
        phase = MatchPhase.PREPARATION;
        preparationTicksRemaining = PREPARATION_TICKS;

        broadcastPhase(MatchPhase.PREPARATION);

        ArmaTactical.LOGGER.info("Match started with {} players", online.size());
    }

    /**
     * Each call removes one tick. Seconds are rounded up, so 599 ticks shows 30, 580 shows 29 and
     * 1 shows 1. The bar receives remaining/600, for example 300 ticks gives 0.5. It relies on
     * bossBar, which startMatch sets before entering PREPARATION.
     */
    public void tickPreparation() {
        if (phase != MatchPhase.PREPARATION) return;
        preparationTicksRemaining--;
        int seconds = (int) Math.ceil(preparationTicksRemaining / 20.0);
        bossBar.m_142711_(preparationTicksRemaining / (float) PREPARATION_TICKS);
        bossBar.m_6456_(Component.m_237110_("drarofen.preparation", seconds));
        if (preparationTicksRemaining <= 0) finishPreparation();
    }

    private void finishPreparation() {
        // ACTIVE is set before the win check at the end, because checkWinCondition returns early
        // in any other phase.
        phase = MatchPhase.ACTIVE;

        // Broadcast cambio de fase a todos los clientes
        broadcastPhase(MatchPhase.ACTIVE);

        // Takes every player off the bar and drops the reference so later code sees no bar.
        if (bossBar != null) {
            bossBar.m_7706_();
            bossBar = null;
        }
        // Only participants who are online and alive are released. Someone offline now gets the
        // same release from the last branch of handlePlayerReconnect.
        for (ServerPlayer p : currentServer.m_6846_().m_11314_()) {
            if (playerTeams.containsKey(p.m_20148_()) && !deadPlayers.contains(p.m_20148_())) {
                p.m_21195_(MobEffects.f_19597_);
                p.m_20331_(false);
                p.m_213846_(
                        Component.m_237115_("drarofen.fight").m_130940_(ChatFormatting.RED)
                );
            }
        }
        ArmaTactical.LOGGER.info("Match active");
        // A team that all left during preparation loses as the fight starts.
        checkWinCondition();
    }

    public void endMatch(MinecraftServer server, Team winner) {
        // This guard makes a second call, such as one made directly while a countdown is pending,
        // do nothing.
        if (phase == MatchPhase.IDLE) return;
        phase = MatchPhase.IDLE;
        broadcastPhase(MatchPhase.IDLE);

        // Limpiar pantalla negra de todos los jugadores al terminar
        for (UUID deadId : deadScreenPlayers) {
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.ALL.noArg(),
                    new BlackScreenPacket(deadId, false)
            );
        }
        clearDeadScreenPlayers();

        if (bossBar != null) {
            bossBar.m_7706_();
            bossBar = null;
        }
        server.m_129892_().m_230957_(server.m_129893_(), "gamerule naturalRegeneration true");

        // Mensaje de victoria
        Component msg = winner == Team.RED ? Component.m_237115_("drarofen.win.red").m_130940_(ChatFormatting.RED) :
                winner == Team.BLUE ? Component.m_237115_("drarofen.win.blue").m_130940_(ChatFormatting.BLUE) :
                        Component.m_237115_("drarofen.win.none").m_130940_(ChatFormatting.GOLD);
        for (ServerPlayer p : server.m_6846_().m_11314_()) p.m_213846_(msg);

        // Limpiar completamente a todos los jugadores
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            p.m_143403_(GameType.SURVIVAL);
            p.m_21153_(20f);
            p.m_21195_(MobEffects.f_19597_);
            p.m_21195_(MobEffects.f_19604_);
            p.m_21195_(MobEffects.f_19615_);
            p.m_20331_(false);
            removePlayerFromAllTeams(p);
            StaminaSystem.reset(p);

            // Inventario vanilla
            p.m_150109_().m_6211_();

            // Ammo SBW
            try {
                // The SBW ammo map lives outside the vanilla inventory, so it is cleared
                // separately by reflection. A failure is only logged, so one player's failure does
                // not stop the loop.
                clearSBWAmmo(p);
            } catch (Exception e) {
                ArmaTactical.LOGGER.warn("Failed to clear SBW ammo for {}", p.m_7755_().getString());
            }
        }

        // Destruir todos los items tirados en el suelo del overworld
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        if (overworld != null) {
            // Elimina todos los ItemEntity en un radio enorme desde el origen
            AABB worldBox = new AABB(-30000000, -64, -30000000, 30000000, 320, 30000000);

            // Get all entities that match the condition directly from the level
            List<Entity> entities = overworld.m_6249_(null, worldBox,
                    candidate -> candidate instanceof ItemEntity);
            for (Entity entity : entities) {
                entity.m_146870_();
            }
        }

        StaminaSystem.resetAll();

        voiceChat.restoreAllPlayers();
        voiceChat.forceRemoveGroups();

        if (overworld != null) {
            // Puts the level back to the same time and arguments as the non-night branch of
            // startMatch.
            overworld.m_8606_(6000, 0, false, false);
            overworld.m_8615_(6000L);
        }

        // Reset de todo el estado
        playerTeams.clear();
        // Spawn points and dimensions are kept for the next match.
        medics.clear();
        hasSelfHealed.clear();
        deadPlayers.clear();
        initialAmmoGiven.clear();
        lastDamageTime.clear();
        lastRecoveryTime.clear();
        debuffApplied.clear();
        disallowedAttachments.clear();
        massacrePlayers.clear();
        // Zeroing the countdown stops a pending countdown from calling endMatch a second time.
        endMatchCountdown = 0;
        removeScoreboardTeams(server);

        ArmaTactical.LOGGER.info("Match ended");
    }

    // ================== RECONEXIONES Y DESCONEXIONES ==================

    /** Penaliza una desconexión durante el partido igual que una muerte. */
    public void handlePlayerDisconnect(ServerPlayer player) {
        // Solo penalizar durante la partida activa
        if (!isMatchRunning() || phase == MatchPhase.PREPARATION) return;

        UUID id = player.m_20148_();
        if (deadPlayers.contains(id)) return; // ya estaba muerto, no contar doble

        Team team = playerTeams.get(id);
        if (team == null) return; // no es participante (espectador u otro)

        ArmaTactical.LOGGER.info("Combat logging detected: {} - counted as death", player.m_7755_().getString());

        // Tirar equipo al suelo
        Inventory inv = player.m_150109_();
        // Each non-empty slot is dropped as a copy and the original count set to 0, so the item
        // exists only on the ground.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) {
                player.m_36176_(stack.m_41777_(), false);
                stack.m_41764_(0);
            }
        }
        inv.m_6596_();

        // Balas estimadas
        dropEstimatedAmmo(player, team);

        // Marcar como muerto
        deadPlayers.add(id);
        removePlayerFromAllTeams(player);

        Scoreboard sb = player.m_20194_().m_129896_();
        sb.m_6546_(player.m_6302_(), sb.m_83489_(DEAD_CHAT_NAME));

        // The leaver is already in deadPlayers, so the check skips them even if they are still
        // listed as online.
        checkWinCondition();
    }

    /**
     * Al reconectar: reaplica el efecto de preparación si el partido está en preparación y sincroniza el estado.
     */
    public void handlePlayerReconnect(ServerPlayer player) {
        if (!isMatchRunning()) return;

        UUID id = player.m_20148_();

        // Dead participants return as spectators on DEAD_CHAT. A living participant during
        // preparation gets the effect for the ticks still left, for example 240 ticks is 12
        // seconds, and rejoins the bar. A living participant during ACTIVE is released.
        // Non-participants only receive the state.
        if (deadPlayers.contains(id)) {
            // Estaba muerto: dejarle en espectador
            player.m_143403_(GameType.SPECTATOR);
            player.m_21153_(20f);
            Scoreboard sb = player.m_20194_().m_129896_();
            removePlayerFromAllTeams(player);
            sb.m_6546_(player.m_6302_(), sb.m_83489_(DEAD_CHAT_NAME));
        } else if (playerTeams.containsKey(id) && phase == MatchPhase.PREPARATION) {
            // Reconecta durante preparación: reaplicar el efecto con tiempo restante
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, preparationTicksRemaining, 5, false, false));
            player.m_20331_(true);
            if (bossBar != null) bossBar.m_6543_(player);
        } else if (playerTeams.containsKey(id)) {
            // Left during preparation and back in the fight: released as finishPreparation does
            player.m_21195_(MobEffects.f_19597_);
            player.m_20331_(false);
        }

        // Enviar estado de fase al cliente recién conectado
        sendStateToPlayer(player);
    }

    // ================== KITS ==================

    private void distributeKits(List<ServerPlayer> team, Team side) {
        // Only the weapon, helmet, chest and grenade actually differ by side, since the ammo id is
        // the same.
        boolean isRed = side == Team.RED;

        String weapon  = isRed ? RED_WEAPON  : BLUE_WEAPON;
        String ammo    = isRed ? RED_AMMO     : BLUE_AMMO;
        String helmet  = isRed ? RED_HELMET   : BLUE_HELMET;
        String chest   = isRed ? RED_CHEST    : BLUE_CHEST;
        String grenade = isRed ? RED_GRENADE  : BLUE_GRENADE;

        for (ServerPlayer p : team) {
            giveItem(p, weapon,    1);
            giveItem(p, ammo,      BASE_AMMO_QTY);
            giveItem(p, helmet,    1);
            giveItem(p, chest,     1);
            giveItem(p, ARMOR_PLATE, 1);
            giveItem(p, grenade,   1);
            giveItem(p, SMOKE,     2);
            giveItem(p, "minecraft:cooked_beef", 16);
            giveItem(p, "minecraft:iron_shovel", 1);
            giveItem(p, "minecraft:iron_axe", 1);
            // Records the amount handed out for dropEstimatedAmmo.
            initialAmmoGiven.put(p.m_20148_(), BASE_AMMO_QTY);
        }
        // The count comes from the server rather than from this team's list, so both sides are put
        // in the same tier.
        int totalPlayers = currentServer.m_6846_().m_11309_();
        assignSpecialRoles(team, side, totalPlayers);
    }

    /**
     * Medics are excluded, the rest are shuffled, and roles go to distinct players in a fixed
     * order: RPG, then drone and monitor, then mortar. Below 10 only the RPG is given, from 10 to
     * 19 the drone is added, and from 20 the mortar too. When players run out, the later roles are
     * skipped; for example, 2 non-medics at 20+ get RPG and drone but no mortar.
     */
    private void assignSpecialRoles(List<ServerPlayer> team, Team side, int totalPlayers) {
        List<ServerPlayer> available = new ArrayList<>();

        for (ServerPlayer p : team) {
            if (!medics.contains(p.m_20148_())) {
                available.add(p);
            }
        }

        // A team made up only of its medic, or an empty one, gets no special roles.
        if (available.isEmpty()) return;

        Random rng = new Random();
        Collections.shuffle(available, rng);

        if (totalPlayers < 10) {
            // 1 RPG
            if (!available.isEmpty()) {
                ServerPlayer rpgUser = available.remove(0);
                giveItem(rpgUser, RPG7_ID, 1);
                giveItem(rpgUser, ROCKET_RPG, 2);
            }

        } else if (totalPlayers < 20) {
            // 1 RPG
            if (!available.isEmpty()) {
                ServerPlayer rpgUser = available.remove(0);
                giveItem(rpgUser, RPG7_ID, 1);
                giveItem(rpgUser, ROCKET_RPG, 2);
            }

            // Uno de cada bando tiene dron y monitor
            if (!available.isEmpty()) {
                ServerPlayer droneUser = available.remove(0);
                giveItem(droneUser, DRONE, 1);
                giveItem(droneUser, DRONE_MONITOR, 1);
            }
        } else {
            // RPG + dron y monitor + mortero
            if (!available.isEmpty()) {
                ServerPlayer rpgUser = available.remove(0);
                giveItem(rpgUser, RPG7_ID, 1);
                giveItem(rpgUser, ROCKET_RPG, 2);
            }
            if (!available.isEmpty()) {
                ServerPlayer droneUser = available.remove(0);
                giveItem(droneUser, DRONE, 1);
                giveItem(droneUser, DRONE_MONITOR, 1);
            }
            if (!available.isEmpty()) {
                ServerPlayer mortarUser = available.remove(0);
                giveItem(mortarUser, MORTAR_ID, 1);
                giveItem(mortarUser, MORTAR_SHELL, 5);
            }
        }
    }

    /**
     * One random member of each non-empty team becomes medic, gets a false self-heal entry and
     * receives 5 items from giveItem.
     */
    private void assignMedics(List<ServerPlayer> red, List<ServerPlayer> blue) {
        Random rng = new Random();
        if (!red.isEmpty()) {
            ServerPlayer medic = red.get(rng.nextInt(red.size()));
            medics.add(medic.m_20148_());
            hasSelfHealed.put(medic.m_20148_(), false);
            giveItem(medic, "minecraft:enchanted_golden_apple", 5);
        }
        if (!blue.isEmpty()) {
            ServerPlayer medic = blue.get(rng.nextInt(blue.size()));
            medics.add(medic.m_20148_());
            hasSelfHealed.put(medic.m_20148_(), false);
            giveItem(medic, "minecraft:enchanted_golden_apple", 5);
        }
    }

    private void teleportTeam(List<ServerPlayer> players, BlockPos spawn, ResourceKey<Level> dim) {
        // The server is taken from the first player. An empty list or a missing spawn leaves
        // everyone in place.
        MinecraftServer server = players.isEmpty() ? null : players.get(0).m_20194_();
        if (server == null || spawn == null) return;
        ServerLevel targetLevel = server.m_129880_(dim);
        // Falls back to the m_129783_ level when the stored dimension cannot be resolved.
        if (targetLevel == null) targetLevel = server.m_129783_();
        for (ServerPlayer p : players) {
            // Adding 0.5 to x and z centres the player on the block, y is unchanged, and each
            // player's own m_146908_ and m_146909_ values are passed back unchanged.
            p.m_8999_(targetLevel,
                    spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5,
                    p.m_146908_(), p.m_146909_());
        }
    }

    private void clearInventoryCompletely(ServerPlayer player) {
        Inventory inv = player.m_150109_();
        // Empties every indexed slot, then every entry of f_35975_, then index 0 of f_35976_, and
        // marks the inventory changed.
        for (int i = 0; i < inv.m_6643_(); i++) inv.m_6836_(i, ItemStack.f_41583_);
        for (int i = 0; i < inv.f_35975_.size(); i++) inv.f_35975_.set(i, ItemStack.f_41583_);
        inv.f_35976_.set(0, ItemStack.f_41583_);
        inv.m_6596_();
    }

    // ================== MUERTE Y VICTORIA ==================

    public void handleDeath(ServerPlayer player) {
        // Ignorar si la partida no está activa
        if (!isMatchRunning() || phase == MatchPhase.IDLE) return;

        // Ignorar si el jugador está en modo espectador
        if (player.m_5833_()) return;

        UUID id = player.m_20148_();
        // Prevents a second death from dropping gear or ending the match twice.
        if (deadPlayers.contains(id)) return;

        Team team = playerTeams.get(id);
        // Non-participants die normally without any match handling.
        if (team == null) return;

        // Enviar pantalla negra a todos
        deadScreenPlayers.add(id);
        NetworkHandler.CHANNEL.send(
                PacketDistributor.ALL.noArg(),
                new BlackScreenPacket(id, true)
        );

        // Tirar inventario vanilla al suelo
        Inventory inv = player.m_150109_();
        // Same copy-then-zero drop as handlePlayerDisconnect, so no item is duplicated.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack stack = inv.m_8020_(i);
            if (!stack.m_41619_()) {
                player.m_36176_(stack.m_41777_(), false);
                stack.m_41764_(0);
            }
        }
        inv.m_6596_();

        // Dropear cargador estimado (solo munición que quedó, no la usada)
        dropEstimatedAmmo(player, team);

        // Limpiar ammo SBW del player sin tocar el item en el suelo
        try {
            clearSBWAmmo(player);
        } catch (Exception e) {
            ArmaTactical.LOGGER.warn("Failed to clear SBW ammo for {}", player.m_7755_().getString());
        }

        // Marcar como muerto
        deadPlayers.add(id);
        debuffApplied.remove(id);
        removePlayerFromAllTeams(player);
        // Quitar debuffs si los tenía
        player.m_21195_(MobEffects.f_19597_);
        StaminaSystem.reset(player);

        // A dead player no longer counts as a massacre player.
        massacrePlayers.remove(id);

        // Añadir al team DEAD_CHAT
        Scoreboard sb = player.m_20194_().m_129896_();
        sb.m_6546_(player.m_6302_(), sb.m_83489_(DEAD_CHAT_NAME));

        // Moves the player to the dead voice group, kept apart from the team groups.
        voiceChat.moveToDeadGroup(player);

        // Modo espectador
        player.m_143403_(GameType.SPECTATOR);
        // Spectator mode and the health reset come after the drops, so the items fall where the
        // player died.
        player.m_21153_(20f);

        // Comprobar victoria
        checkWinCondition();
    }

    /**
     * Estima cuántas balas le quedaban y las dropea en stacks de 30.
     * initialAmmoGiven[uuid] - usado aprox = initialAmmoGiven[uuid] / 3
     */
    private void dropEstimatedAmmo(ServerPlayer player, Team team) {
        String ammoId = team == Team.RED ? RED_AMMO : BLUE_AMMO;
        // Players with no record default to BASE_AMMO_QTY.
        int initial = initialAmmoGiven.getOrDefault(player.m_20148_(), BASE_AMMO_QTY);

        // Si tenía 120 balas, elimina ~40.
        int usedEstimate = initial / 3;
        int remaining = Math.max(0, initial - usedEstimate);

        if (remaining <= 0) return;

        Item ammoItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(ammoId));
        // When the registry lookup gives null, nothing is dropped.
        if (ammoItem == null) return;

        // Dropear en stacks de máximo 30
        while (remaining > 0) {
            // Stacks are capped at 30. For example, 80 remaining drops 30, 30, then 20, and an
            // initial of 2 gives 2 - 0 = 2 dropped as one stack.
            int dropCount = Math.min(remaining, 30);
            player.m_36176_(new ItemStack(ammoItem, dropCount), false);
            remaining -= dropCount;
        }
    }

    private void checkWinCondition() {
        // Outside ACTIVE nothing happens, which is why finishPreparation runs this check after
        // switching the phase.
        if (phase != MatchPhase.ACTIVE) return;

        // A side is standing when at least one of its participants is not dead and is online.
        boolean redAlive = false, blueAlive = false;
        Team winner = null;

        for (Map.Entry<UUID, Team> e : playerTeams.entrySet()) {
            // Someone who left during preparation and is not back is not standing either.
            if (deadPlayers.contains(e.getKey()) || currentServer.m_6846_().m_11259_(e.getKey()) == null) continue;
            if (e.getValue() == Team.RED)  redAlive  = true;
            else if (e.getValue() == Team.BLUE) blueAlive = true;
        }

        // Determinar ganador
        if (!redAlive && !blueAlive) {
            // A null winner is a draw. endMatch then shows the "drarofen.win.none" message.
            winner = null; // empate
        } else if (!redAlive) {
            winner = Team.BLUE;
        } else if (!blueAlive) {
            winner = Team.RED;
        } else {
            return; // nadie ha ganado todavía
        }

        // Log
        ArmaTactical.LOGGER.info("[SERVER] WINNER={} — countdown 5 seconds to endMatch", winner);

        // Programar endMatch con delay de 5 segundos ( 100 ticks at 20 TPS)
        pendingEndMatchWinner = winner;
        // At 20 ticks per second, 100 ticks is 5 seconds. A second call while a countdown is
        // pending restarts it at 100 and overwrites the winner.
        endMatchCountdown = 100;
    }

    /**
     * Call once per tick. After the countdown is set to 100, the 100th call runs endMatch with the
     * stored winner, using currentServer.
     */
    public void tickEndMatchCountdown() {
        if (endMatchCountdown <= 0) return;
        endMatchCountdown--;
        if (endMatchCountdown <= 0) {
            endMatch(currentServer, pendingEndMatchWinner);
        }
    }

    // ================== HELPERS ==================

    private void giveItem(ServerPlayer player, String itemId, int count) {
        // Nothing is given when the registry lookup returns null.
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemId));
        if (item != null) player.m_150109_().m_36054_(new ItemStack(item, count));
    }

    // ================== DEBUFFS POR CALIBRE ==================

    public void applyInjuryDebuffs(ServerPlayer player, float damageAmount) {
        // Only acts during ACTIVE, for living non-spectators.
        if (!isActive()) return;
        if (player.m_5833_()) return;
        UUID id = player.m_20148_();
        if (deadPlayers.contains(id)) return;

        // Works on health after the hit as a fraction of maximum health, clamped at 0. With max 20
        // and health 14, damage 5 gives 9/20 = 0.45 and an f_19615_ effect of Integer.MAX_VALUE
        // length. Damage 2 gives 0.6, which adds f_19597_ for 2400 ticks at amplifier 1 and
        // f_19604_ for 600, but only if f_19604_ is absent. Damage 0 gives 0.7, which is still
        // below 0.75, so the same effects apply.
        float futureHealth = Math.max(0, player.m_21223_() - damageAmount);
        float fraction = futureHealth / player.m_21233_();

        if (fraction < 0.5f) {
            // Efecto permanente — solo si no lo tiene ya
            if (player.m_21124_(MobEffects.f_19615_) == null) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19615_, Integer.MAX_VALUE, 0, false, false));
            }
        } else if (fraction < 0.75f) {
            // Efectos de aturdimiento
            if (player.m_21124_(MobEffects.f_19604_) == null) {
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19597_, 2400, 1, false, false));
                player.m_7292_(new MobEffectInstance(
                        MobEffects.f_19604_, 600, 0, false, false));
            }
        } else {
            // At 0.75 or more, any f_19615_ is removed and the stun effects are halved.
            if (player.m_21124_(MobEffects.f_19615_) != null) {
                player.m_21195_(MobEffects.f_19615_);
            }
            halveConcussion(player);
        }
    }

    /**
     * Halves the remaining duration of each effect and keeps its amplifier, so 2400 ticks becomes
     * 1200. An effect with 1 tick or less is left alone.
     */
    public void halveConcussion(ServerPlayer player) {
        MobEffectInstance slowness = player.m_21124_(MobEffects.f_19597_);
        if (slowness != null && slowness.m_19557_() > 1) {
            // The game keeps the longer of two same-level effects, so the old one goes first.
            player.m_21195_(MobEffects.f_19597_);
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_, slowness.m_19557_() / 2, slowness.m_19564_(), false, false));
        }
        MobEffectInstance nausea = player.m_21124_(MobEffects.f_19604_);
        if (nausea != null && nausea.m_19557_() > 1) {
            player.m_21195_(MobEffects.f_19604_);
            player.m_7292_(new MobEffectInstance(
                    MobEffects.f_19604_, nausea.m_19557_() / 2, nausea.m_19564_(), false, false));
        }
    }

    // ================== SBW AMMO (reflection) ==================

    private static void clearSBWAmmo(ServerPlayer player) throws Exception {
        // Loads the SBW classes by name, so a missing class or member throws, and handleDeath and
        // endMatch catch that and log it.
        Class<?> pvClass = Class.forName("com.atsuishio.superbwarfare.capability.player.PlayerVariable");
        Class<?> entityClass = Class.forName("net.minecraft.world.entity.Entity");

        Method getOrDefault = pvClass.getMethod("getOrDefault", entityClass);
        // Invoking with a null target means getOrDefault is called as a static method.
        Object pv = getOrDefault.invoke(null, player);

        if (pv == null) {
            ArmaTactical.LOGGER.info("SBW PlayerVariable is null for {}", player.m_7755_().getString());
            return;
        }

        // getField only finds public fields. The map is cleared in place, so the object held by pv
        // loses its entries.
        Field ammoField = pvClass.getField("ammo");
        Map<?, ?> ammoMap = (Map<?, ?>) ammoField.get(pv);

        if (ammoMap != null) {
            int before = ammoMap.size();
            ammoMap.clear();
            ArmaTactical.LOGGER.info("SBW ammo cleared for {}: {} entries removed", player.m_7755_().getString(), before);
        } else {
            ArmaTactical.LOGGER.info("SBW ammo map is null for {}", player.m_7755_().getString());
        }

        // sync is an instance method called on pv, and it runs even when the ammo map was null.
        Method syncMethod = pvClass.getMethod("sync", entityClass);
        syncMethod.invoke(pv, player);
    }
}
