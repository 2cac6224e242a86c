/*
 * Creates the mod's drarofen:main channel and registers its two packet types.
 */
package com.drarofen.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkHandler {

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both the client and server predicates accept only the exact string "1", so peers with any
     * other version are rejected.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("drarofen", "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    private static int id = 0;

    public static void register() {
        // Ids come from registration order: MatchStatePacket gets 0 and BlackScreenPacket 1, so
        // reordering these calls changes the ids and both sides must agree.
        CHANNEL.registerMessage(id++, MatchStatePacket.class,
                MatchStatePacket::encode, MatchStatePacket::decode, MatchStatePacket::handle);
        CHANNEL.registerMessage(id++, BlackScreenPacket.class,
                BlackScreenPacket::encode, BlackScreenPacket::decode, BlackScreenPacket::handle);
    }
}
