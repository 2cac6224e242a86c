// Stand-in for Simple Voice Chat's plug-in API so the mod can run here; not the voice chat mod.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface Group {
    UUID getId();

    String getName();
}
