/*
 * Checks the voice chat integration through the host's voice service. During a match players sit
 * in per-side groups and move to a dead group on death, and the stop returns each player to the
 * group they had before. A manager given no server API leaves groups untouched.
 * NameTagIconRenderEvent is posted to see how the plug-in answers in and out of a match.
 */
package com.drarofen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarofen.MatchManager.Team;
import com.drarofen.VoiceChatManager;

import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.events.NameTagIconRenderEvent;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Voice groups through the plug-in the voice chat host loaded. */
class VoiceTest extends HostTest {
    @BeforeAll
    static void load() { host = new Host(null); }

    /**
     * Returns null when the player is in no group, so callers can compare names directly.
     */
    static String group(ServerPlayer p) {
        Group g = host.voice.getConnectionOf(p.m_20148_()).getGroup();
        return g == null ? null : g.getName();
    }

    @Test
    void matchGroupsHoldTheTeamsAndTheDeadThenEarlierGroupsComeBack() {
        ServerPlayer alice = host.join("alice");
        // A group alice is in before the match, used to check that the stop puts her back.
        Group friends = host.voice.createGroup("friends", null, true);
        host.voice.getConnectionOf(alice.m_20148_()).setGroup(friends);
        // Posting this event gives false outside a match and true during it, as the checks here
        // and after the stop show.
        assertFalse(host.voice.post(new NameTagIconRenderEvent(alice.m_20148_())));
        startActive("alice", "bob", "carol");
        // Four groups: the earlier friends group plus RED_SQUAD, BLUE_SQUAD and DEAD_CHAT.
        assertEquals(4, host.voice.getGroups().size());
        assertTrue(host.voice.post(new NameTagIconRenderEvent(alice.m_20148_())));
        ServerPlayer red = team(Team.RED).get(0), blue = team(Team.BLUE).get(0);
        assertEquals("RED_SQUAD", group(red));
        assertEquals("BLUE_SQUAD", group(blue));
        host.hurt(red.m_6302_(), 30, "generic", null);
        assertEquals("DEAD_CHAT", group(red));
        host.command(null, "/arma stop");
        assertEquals("friends", group(alice));
        // Only friends is left, so the stop removes all three match groups.
        assertEquals(1, host.voice.getGroups().size());
        assertFalse(host.voice.post(new NameTagIconRenderEvent(alice.m_20148_())));
    }

    @Test
    void withoutTheServerApiGroupsAreLeftAlone() {
        VoiceChatManager manager = new VoiceChatManager();
        // init with null gives the manager no server API, so isAvailable is false and the calls
        // below must change nothing.
        manager.init(null);
        ServerPlayer alice = host.join("alice");
        Group friends = host.voice.createGroup("friends", null, true);
        host.voice.getConnectionOf(alice.m_20148_()).setGroup(friends);
        manager.setServer(host.server);
        manager.createMatchGroups();
        manager.assignPlayerToTeam(alice, Team.RED);
        manager.moveToDeadGroup(alice);
        manager.restoreAllPlayers();
        assertFalse(manager.isAvailable());
        assertEquals("friends", group(alice));
        // friends is still alice's group and the only one, even though match groups and a team
        // move were asked for.
        assertEquals(1, host.voice.getGroups().size());
        host.voice.removeGroup(friends.getId());
    }
}
