// Stand-in for Minecraft 1.20.1's MobEffects so the mod can run here; not the game.
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19604_ = new MobEffect("nausea");
    public static final MobEffect f_19605_ = new MobEffect("regeneration");
    public static final MobEffect f_19615_ = new MobEffect("wither");
    public static final MobEffect f_19617_ = new MobEffect("absorption");
}
