// Stand-in for Forge 47's PacketDistributor so the mod can run here; not Forge.
package net.minecraftforge.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

public class PacketDistributor<T> {
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>();
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget noArg() { return new PacketTarget(id -> true); }

    public PacketTarget with(Supplier<T> target) {
        return new PacketTarget(id -> ((ServerPlayer) target.get()).m_20148_().equals(id));
    }

    public static class PacketTarget {
        private final java.util.function.Predicate<UUID> reaches;

        PacketTarget(java.util.function.Predicate<UUID> reaches) { this.reaches = reaches; }

        /** Whether the player with this id receives the packet. */
        public boolean reaches(UUID player) { return reaches.test(player); }
    }
}
