// Stand-in for Simple Voice Chat's plug-in API so the mod can run here; not the voice chat mod.
package de.maxhenkel.voicechat.api;

import java.util.UUID;

public interface VoicechatServerApi extends VoicechatApi {
    Group createGroup(String name, String password, boolean persistent);

    boolean removeGroup(UUID groupId);

    /** The player's connection, or null when the player has none. */
    VoicechatConnection getConnectionOf(UUID player);
}
