/*
 * Puts players into Simple Voice Chat groups for a match and later puts them back. init keeps the
 * API only when it is a VoicechatServerApi; otherwise most methods return early. createMatchGroups
 * builds fresh red, blue and dead groups. assignPlayerToTeam and moveToDeadGroup move connected
 * players into them and record the group each player had before its first move. restoreAllPlayers
 * needs setServer to have been called to ungroup online players; it then restores recorded groups
 * and deletes the match groups, while forceRemoveGroups deletes them without restoring anyone.
 */
package com.drarofen;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VoiceChatManager {

    private static final Logger LOGGER = LogManager.getLogger("DraroFen|VoiceChat");

    /**
     * Stays null until init gets a server-side API; most methods treat null as "voice chat
     * unavailable" and return.
     */
    private VoicechatServerApi voicechatApi;
    /**
     * Used only by restoreAllPlayers to reach online players; while null, that ungrouping pass is
     * skipped.
     */
    private MinecraftServer currentServer;
    private Group redGroup;
    private Group blueGroup;
    private Group deadGroup;
    /**
     * Only the group a player had before their first move is kept, so RED then DEAD still restores
     * the original group; emptied by restoreAllPlayers and forceRemoveGroups.
     */
    private final Map<UUID, Group> previousGroups = new HashMap<>();

    private static final String RED_GROUP_NAME = "RED_SQUAD";
    private static final String BLUE_GROUP_NAME = "BLUE_SQUAD";
    private static final String DEAD_GROUP_NAME = "DEAD_CHAT";

    public void init(VoicechatApi api) {
        LOGGER.info("VoiceChatManager.init called, api class: {}", api != null ? api.getClass().getName() : "null");
        // A null api fails instanceof and lands in the warning branch, leaving any earlier API in
        // place.
        if (api instanceof VoicechatServerApi) {
            this.voicechatApi = (VoicechatServerApi) api;
            LOGGER.info("Simple Voice Chat server API initialized");
        } else {
            LOGGER.warn("Voice Chat API is not server-side (class={}), voice features disabled", api != null ? api.getClass().getName() : "null");
        }
    }

    public void setServer(MinecraftServer server) {
        this.currentServer = server;
    }

    public void createMatchGroups() {
        if (voicechatApi == null) return;
        // Clearing the old trio first means repeated calls never track more than one set of
        // groups.
        removeMatchGroups();
        try {
            redGroup = voicechatApi.createGroup(RED_GROUP_NAME, UUID.randomUUID().toString(), true);
            blueGroup = voicechatApi.createGroup(BLUE_GROUP_NAME, UUID.randomUUID().toString(), true);
            deadGroup = voicechatApi.createGroup(DEAD_GROUP_NAME, UUID.randomUUID().toString(), true);
            LOGGER.info("Voice groups created");
        } catch (Exception e) {
            LOGGER.error("Failed to create voice groups", e);
            redGroup = null;
            blueGroup = null;
            deadGroup = null;
        }
    }

    public void assignPlayerToTeam(ServerPlayer player, MatchManager.Team team) {
        if (voicechatApi == null) return;

        // Any team other than RED or BLUE, null included, maps to the dead group.
        Group targetGroup = team == MatchManager.Team.RED ? redGroup :
                team == MatchManager.Team.BLUE ? blueGroup : deadGroup;
        // Null when groups were never created or creation failed.
        if (targetGroup == null) return;

        VoicechatConnection connection = voicechatApi.getConnectionOf(player.m_20148_());
        // Players without a live voice connection are skipped and nothing is recorded for them.
        if (connection == null || !connection.isConnected()) return;

        Group currentGroup = connection.getGroup();
        // A player in no group gets no entry, so restoreAllPlayers leaves them ungrouped.
        if (currentGroup != null && !previousGroups.containsKey(player.m_20148_())) {
            previousGroups.put(player.m_20148_(), currentGroup);
        }
        connection.setGroup(targetGroup);
    }

    public void moveToDeadGroup(ServerPlayer player) {
        if (voicechatApi == null || deadGroup == null) return;

        VoicechatConnection connection = voicechatApi.getConnectionOf(player.m_20148_());
        if (connection == null || !connection.isConnected()) return;

        Group currentGroup = connection.getGroup();
        if (currentGroup != null && !previousGroups.containsKey(player.m_20148_())) {
            previousGroups.put(player.m_20148_(), currentGroup);
        }
        connection.setGroup(deadGroup);
    }

    public void restoreAllPlayers() {
        if (voicechatApi == null) return;

        // Remove every connected player from their current group first
        if (currentServer != null) {
            // This pass ungroups everyone online, so players without a recorded group end with
            // none.
            for (ServerPlayer sp : currentServer.m_6846_().m_11314_()) {
                VoicechatConnection conn = voicechatApi.getConnectionOf(sp.m_20148_());
                if (conn != null && conn.isConnected() && conn.getGroup() != null) {
                    conn.setGroup(null);
                }
            }
        }

        // Restore previous group assignments
        for (Map.Entry<UUID, Group> entry : previousGroups.entrySet()) {
            VoicechatConnection connection = voicechatApi.getConnectionOf(entry.getKey());
            // Offline players are skipped, and the clear below drops their entries, so they are
            // never restored later.
            if (connection == null || !connection.isConnected()) continue;
            connection.setGroup(entry.getValue());
        }
        previousGroups.clear();
        // Groups are deleted only after players have been moved out of them.
        removeMatchGroups();
    }

    /**
     * Each field is nulled right after its own removal, so if one call throws, fields already
     * removed stay null and later ones remain for another attempt.
     */
    private void removeMatchGroups() {
        if (voicechatApi == null) {
            LOGGER.warn("removeMatchGroups: voicechatApi is null, cannot remove groups");
            return;
        }
        try {
            if (redGroup != null) {
                voicechatApi.removeGroup(redGroup.getId());
                LOGGER.info("Removed RED group");
                redGroup = null;
            }
            if (blueGroup != null) {
                voicechatApi.removeGroup(blueGroup.getId());
                LOGGER.info("Removed BLUE group");
                blueGroup = null;
            }
            if (deadGroup != null) {
                voicechatApi.removeGroup(deadGroup.getId());
                LOGGER.info("Removed DEAD group");
                deadGroup = null;
            }
            LOGGER.info("All voice groups removed");
        } catch (Exception e) {
            LOGGER.error("Failed to remove voice groups", e);
        }
    }

    public void forceRemoveGroups() {
        LOGGER.info("forceRemoveGroups called, voicechatApi={}", voicechatApi != null);
        // Records are dropped even when no API is present, because only removeMatchGroups checks
        // it.
        previousGroups.clear();
        removeMatchGroups();
    }

    public boolean isAvailable() {
        return voicechatApi != null;
    }
}
