// Stand-in for Minecraft 1.20.1's FriendlyByteBuf (over a netty ByteBuf) so the mod can run here; not the game.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) { this.source = source; }

    public FriendlyByteBuf m_130077_(UUID id) {
        source.writeLong(id.getMostSignificantBits());
        source.writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(source.readLong(), source.readLong()); }

    public FriendlyByteBuf writeBoolean(boolean b) { source.writeBoolean(b); return this; }
    public boolean readBoolean() { return source.readBoolean(); }
    public FriendlyByteBuf writeByte(int b) { source.writeByte(b); return this; }
    public byte readByte() { return source.readByte(); }
}
