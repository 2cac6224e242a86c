/*
 * Voice chat plugin that the voicechat library finds through its annotation. It passes the API to
 * the match manager's voice chat object and suppresses name tag icon rendering while a match is
 * running.
 */
package com.drarofen;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.NameTagIconRenderEvent;
import de.maxhenkel.voicechat.api.events.ServerEvent;

@ForgeVoicechatPlugin
public class ArmaTacticalVoicePlugin implements VoicechatPlugin {

    @Override
    public String getPluginId() {
        return ArmaTactical.MODID;
    }

    @Override
    public void initialize(VoicechatApi api) {
        MatchManager.get().getVoiceChat().init(api);
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(ServerEvent.class, this::onServerStart);
        registration.registerEvent(NameTagIconRenderEvent.class, this::onNameTagIconRender);
    }

    private void onServerStart(ServerEvent event) {
        ArmaTactical.LOGGER.info("Voice Chat server event received");
    }

    /**
     * Cancels the icon render for every name tag while isMatchRunning is true; outside a match the
     * event is left alone.
     */
    private void onNameTagIconRender(NameTagIconRenderEvent event) {
        if (MatchManager.get().isMatchRunning()) {
            event.cancel();
        }
    }
}
