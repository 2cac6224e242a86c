// Stand-in for Simple Voice Chat's plug-in API so the mod can run here; not the voice chat mod.
package de.maxhenkel.voicechat.api.events;

import java.util.UUID;

/** Before the voice icon is drawn by a player's name tag; cancelling it hides the icon. */
public class NameTagIconRenderEvent extends Event {
    private final UUID player;

    public NameTagIconRenderEvent(UUID player) { this.player = player; }

    public UUID getPlayer() { return player; }
}
