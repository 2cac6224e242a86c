/*
 * Tells the receiving side to show or hide the dead screen for one player. The packet holds a UUID
 * and a boolean; handle queues work that calls MatchManager.addDeadScreenPlayer when the flag is
 * true and removeDeadScreenPlayer when it is false.
 */
package com.drarofen.network;

import com.drarofen.MatchManager;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class BlackScreenPacket {

    private final UUID playerId;
    private final boolean show;

    public BlackScreenPacket(UUID playerId, boolean show) {
        this.playerId = playerId;
        this.show = show;
    }

    public static void encode(BlackScreenPacket pkt, FriendlyByteBuf buf) {
        // Decode reads with m_130259_ and then readBoolean, so the write order here must stay UUID
        // first, then flag.
        buf.m_130077_(pkt.playerId);
        buf.writeBoolean(pkt.show);
    }

    public static BlackScreenPacket decode(FriendlyByteBuf buf) {
        return new BlackScreenPacket(buf.m_130259_(), buf.readBoolean());
    }

    public static void handle(BlackScreenPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (pkt.show) {
                MatchManager.addDeadScreenPlayer(pkt.playerId);
            } else {
                MatchManager.removeDeadScreenPlayer(pkt.playerId);
            }
        });
        // Marked handled at once, before the queued work runs.
        ctx.get().setPacketHandled(true);
    }
}
