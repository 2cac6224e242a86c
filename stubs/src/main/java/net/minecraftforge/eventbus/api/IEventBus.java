// Stand-in for Forge 47's IEventBus so the mod can run here; not Forge.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Subscribes each @SubscribeEvent method of the object (or the static ones of a Class). */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** Calls every listener whose parameter takes the event, skipping the rest once it is cancelled; true if cancelled. */
    boolean post(Event event);
}
