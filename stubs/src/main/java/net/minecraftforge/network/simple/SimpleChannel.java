// Stand-in for Forge 47's SimpleChannel so the mod can run here; not Forge. A packet sent from the
// server is encoded and decoded, and handled when its target is the integrated client in this process.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        // Forge tests these predicates against the remote side's version at handshake; this stub
        // tests only its own, once, and throws.
        if (!clientAccepted.test(version.get()) || !serverAccepted.test(version.get())) {
            throw new IllegalStateException("Channel " + name + " rejects its own version " + version.get());
        }
        this.name = name;
    }

    public ResourceLocation getName() { return name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.put(type, new Message<>(id, encoder, decoder, handler));
    }

    public boolean isRegistered(Class<?> type) { return messages.containsKey(type); }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered packet " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.id());
        m.encoder().accept(message, buf);
        Minecraft client = FMLEnvironment.dist.isClient() ? Minecraft.m_91087_() : null;
        if (client == null || client.f_91074_ == null || !target.reaches(client.f_91074_.m_20148_())) return;
        if (buf.readByte() != m.id()) throw new IllegalStateException("Packet id mismatch");
        NetworkEvent.Context context = new NetworkEvent.Context(client);
        // The handler runs at once on the sending thread, whereas Forge calls it on the network
        // thread on arrival.
        m.handler().accept(m.decoder().apply(buf), () -> context);
    }
}
