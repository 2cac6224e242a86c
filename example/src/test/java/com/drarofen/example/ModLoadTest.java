/*
 * Builds a host with no client player and checks what loading leaves in place: the printed load
 * message, the network channel with its two packet types, a working console command, and a client
 * tick event that posts without error.
 */
package com.drarofen.example;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarofen.network.BlackScreenPacket;
import com.drarofen.network.MatchStatePacket;
import com.drarofen.network.NetworkHandler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

/** The mod loads on a dedicated server. */
class ModLoadTest extends HostTest {
    @Test
    void loadsOnDedicatedServer() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Output is captured only while the host starts and is restored in finally, so a failing
        // start does not leave System.out redirected.
        System.setOut(new PrintStream(out, true));
        try {
            host = new Host(null);
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().contains("ARMA Tactical loaded"), out.toString());
        assertEquals("drarofen:main", NetworkHandler.CHANNEL.getName().toString());
        assertTrue(NetworkHandler.CHANNEL.isRegistered(MatchStatePacket.class));
        assertTrue(NetworkHandler.CHANNEL.isRegistered(BlackScreenPacket.class));
        // The command returns 1, and its reply is the first console message.
        assertEquals(1, host.command(null, "/arma attachments"));
        assertEquals("All attachments are allowed", host.server.consoleMessages.get(0).getString());
        // No client handler on a dedicated server: it would fail without a Minecraft client.
        assertDoesNotThrow(() -> MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END)));
    }
}
