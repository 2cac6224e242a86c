// Stand-in for Simple Voice Chat's plug-in API so the mod can run here; not the voice chat mod.
package de.maxhenkel.voicechat.api.events;

public class Event {
    private boolean cancelled;

    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }
}
