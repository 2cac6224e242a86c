// Stand-in for Minecraft 1.20.1's MobEffectInstance so the mod can run here; not the game.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect getEffect() { return effect; }
    public int m_19557_() { return duration; }
    public int m_19564_() { return amplifier; }

    /** One game tick; false once the effect has run out. */
    public boolean tick() { return --duration > 0; }

    @Override public String toString() { return effect + " " + amplifier + " (" + duration + ")"; }
}
