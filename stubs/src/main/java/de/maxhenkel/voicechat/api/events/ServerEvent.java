// Stand-in for Simple Voice Chat's plug-in API so the mod can run here; not the voice chat mod.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public class ServerEvent extends Event {
    private final VoicechatServerApi voicechat;

    public ServerEvent(VoicechatServerApi voicechat) { this.voicechat = voicechat; }

    public VoicechatServerApi getVoicechat() { return voicechat; }
}
