// Stand-in for Simple Voice Chat's server side so the mod can run here; not the voice chat mod: an
// in-memory server API (groups, one connection per player) and its event registration.
package de.maxhenkel.voicechat.api;

import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class InMemoryVoicechatServer implements VoicechatServerApi, EventRegistration {
    private record SimpleGroup(UUID getId, String getName) implements Group { }

    private class Connection implements VoicechatConnection {
        private boolean connected = true;
        private Group group;

        @Override public boolean isConnected() { return connected; }
        @Override public Group getGroup() { return group; }

        @Override
        public void setGroup(Group group) {
            if (group != null && !groups.containsKey(group.getId())) throw new IllegalArgumentException("No such group " + group.getName());
            this.group = group;
        }
    }

    private record Listener(Class<?> type, Consumer<Event> call) { }

    private final Map<UUID, Group> groups = new LinkedHashMap<>();
    private final Map<UUID, Connection> connections = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public Group createGroup(String name, String password, boolean persistent) {
        Group group = new SimpleGroup(UUID.randomUUID(), name);
        groups.put(group.getId(), group);
        return group;
    }

    /** Removes the group and takes its members out of it. */
    @Override
    public boolean removeGroup(UUID groupId) {
        Group removed = groups.remove(groupId);
        for (Connection c : connections.values()) if (c.group == removed) c.group = null;
        return removed != null;
    }

    @Override
    public VoicechatConnection getConnectionOf(UUID player) { return connections.get(player); }

    public Map<UUID, Group> getGroups() { return groups; }

    /** A player's voice client connects (or reconnects, keeping its group). */
    public VoicechatConnection connect(UUID player) {
        Connection c = connections.computeIfAbsent(player, id -> new Connection());
        c.connected = true;
        return c;
    }

    public void disconnect(UUID player) {
        Connection c = connections.get(player);
        if (c != null) c.connected = false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void registerEvent(Class<T> type, Consumer<T> onEvent) {
        listeners.add(new Listener(type, e -> onEvent.accept((T) e)));
    }

    /** Delivers the event to every listener registered for its class; true if cancelled. */
    public boolean post(Event event) {
        for (Listener l : listeners) if (l.type().isInstance(event)) l.call().accept(event);
        return event.isCancelled();
    }
}
