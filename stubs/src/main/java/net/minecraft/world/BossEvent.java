// Stand-in for Minecraft 1.20.1's BossEvent so the mod can run here; not the game.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { RED }
    public enum BossBarOverlay { PROGRESS }

    protected Component name;
    protected float progress = 1.0F;

    protected BossEvent(Component name) { this.name = name; }

    public Component getName() { return name; }
    public float getProgress() { return progress; }

    public void m_142711_(float progress) { this.progress = progress; }
    public void m_6456_(Component name) { this.name = name; }
}
