/*
 * Checks, on a host with no integrated client, the /arma commands that ban and allow attachment
 * types and the massacre command. Each test reads the console reply from the most recent console
 * message. It then reads attachment counts from the "Attachments" tag of a gun given to each
 * player, after ticking the match.
 */
package com.drarofen.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Attachment bans and the massacre, with their refusals. */
class AttachmentTest extends HostTest {
    /**
     * A null client name builds the host without an integrated client.
     */
    @BeforeAll
    static void load() { host = new Host(null); }

    /**
     * Returns the newest console message and throws when the console list is empty.
     */
    static String console() { return host.server.consoleMessages.get(host.server.consoleMessages.size() - 1).getString(); }

    /** Gives the player an SBW gun with a scope and a barrel; returns its attachments tag as held. */
    static CompoundTag armedGun(ServerPlayer p) {
        // Gives one m_4 with Scope 1 and Barrel 2. It then scans the 36 main slots and returns the
        // "Attachments" compound of the first stack that passes m_41782_.
        host.give(p.m_6302_(), "superbwarfare:m_4", 1, Map.of("Scope", 1, "Barrel", 2));
        for (int i = 0; i < 36; i++) {
            if (p.m_150109_().m_8020_(i).m_41782_()) return p.m_150109_().m_8020_(i).m_41783_().m_128469_("Attachments");
        }
        throw new AssertionError("no gun");
    }

    @Test
    void bannedAttachmentsAreStrippedEverySecondOfTheFight() {
        // An unknown type is refused. "Barrel" is accepted and echoed back lowercased, and /arma
        // allow later takes the lowercase form.
        host.command(null, "/arma disallow laser");
        assertTrue(console().startsWith("Unknown attachment type: laser"));
        host.command(null, "/arma disallow Barrel");
        assertEquals("Attachment disallowed: barrel", console());
        host.command(null, "/arma attachments");
        assertEquals("Disallowed attachments: barrel", console());
        List<ServerPlayer> all = startActive("alice", "bob");
        CompoundTag gun = armedGun(all.get(0));
        // Twenty ticks is one second. After it, Barrel is expected at 0 while Scope keeps its 1,
        // and the holder is told which type was removed.
        host.tick(20);
        assertEquals(0, gun.m_128451_("Barrel"));
        assertEquals(1, gun.m_128451_("Scope"));
        assertEquals("Disallowed attachments removed from your weapon (barrel)", said(all.get(0)));
        host.command(null, "/arma allow barrel");
        host.command(null, "/arma attachments");
        assertEquals("All attachments are allowed", console());
    }

    @Test
    void massacreBansBarrelsForHalfTheLivingOnlyDuringTheFight() {
        // start without startActive leaves the match in preparation, so massacre is refused there.
        List<ServerPlayer> all = start("alice", "bob", "carol", "dave", "erin");
        host.command(null, "/arma massacre");
        assertEquals("Massacre needs an active match", console());
        // After 600 ticks the match is active. Erin takes 30 damage before the guns are handed
        // out, so four players are still living.
        host.tick(600);
        host.hurt("erin", 30, "generic", null);
        List<CompoundTag> guns = all.stream().map(AttachmentTest::armedGun).toList();
        host.command(null, "/arma massacre");
        // Half of the four living players gives 2 banned. The reply counts players, not guns.
        assertEquals("Massacre: 2 players lose their barrels", console());
        host.tick(20);
        int banned = 0;
        // Only the four living players are checked one by one. Erin's gun at index 4 is checked
        // separately and must keep both barrels.
        for (int i = 0; i < 4; i++) {
            boolean ban = mgr().isMassacrePlayer(all.get(i).m_20148_());
            banned += ban ? 1 : 0;
            assertEquals(ban ? 0 : 2, guns.get(i).m_128451_("Barrel"));
            assertTrue(said(all.get(i)).contains(ban ? "you may not use barrel" : "you keep your barrels (2 of 4 players)"));
        }
        assertEquals(2, banned);
        assertEquals(2, guns.get(4).m_128451_("Barrel"));
    }
}
