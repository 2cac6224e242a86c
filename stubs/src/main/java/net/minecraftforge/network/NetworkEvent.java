// Stand-in for Forge 47's NetworkEvent so the mod can run here; not Forge.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class NetworkEvent {
    /** A received packet's context; enqueued work runs on the receiving side's thread. */
    public static class Context {
        private final Executor receiver;
        private boolean packetHandled;

        public Context(Executor receiver) { this.receiver = receiver; }

        public CompletableFuture<Void> enqueueWork(Runnable work) { return CompletableFuture.runAsync(work, receiver); }

        public void setPacketHandled(boolean handled) { packetHandled = handled; }
    }
}
