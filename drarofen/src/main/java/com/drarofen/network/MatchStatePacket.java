/*
 * Sends the current match phase as its enum ordinal in one byte. The receiver maps it back through
 * MatchManager.MatchPhase.values() and passes it to setClientPhase, so both sides need the same
 * constant order.
 */
package com.drarofen.network;

import com.drarofen.MatchManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class MatchStatePacket {

    private final int phaseOrdinal;

    public MatchStatePacket(int phaseOrdinal) {
        this.phaseOrdinal = phaseOrdinal;
    }

    public static void encode(MatchStatePacket pkt, FriendlyByteBuf buf) {
        buf.writeByte(pkt.phaseOrdinal);
    }

    public static MatchStatePacket decode(FriendlyByteBuf buf) {
        // readByte is signed, so only ordinals 0 to 127 round-trip unchanged; for example 2 is
        // written and read back as 2.
        return new MatchStatePacket(buf.readByte());
    }

    public static void handle(MatchStatePacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            MatchManager.MatchPhase[] values = MatchManager.MatchPhase.values();
            // Ordinals outside the enum are ignored rather than throwing.
            if (pkt.phaseOrdinal >= 0 && pkt.phaseOrdinal < values.length) {
                MatchManager.setClientPhase(values[pkt.phaseOrdinal]);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
