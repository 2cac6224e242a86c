// Stand-in for Minecraft 1.20.1's LivingEntity so the mod can run here; not the game.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health = 20F;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();

    public LivingEntity(UUID uuid, Level level) {
        super(uuid, level);
        attributes.put(Attributes.f_22279_, new AttributeInstance(Attributes.f_22279_));
    }

    public float m_21223_() { return health; }
    public float m_21233_() { return 20F; }
    public void m_21153_(float health) { this.health = Math.max(0F, Math.min(m_21233_(), health)); }
    public void m_5634_(float amount) { if (health > 0) m_21153_(health + amount); }

    /** A higher amplifier replaces the effect; at the same amplifier only a longer duration is taken. */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (effect.m_19564_() < old.m_19564_()
                || effect.m_19564_() == old.m_19564_() && effect.m_19557_() <= old.m_19557_())) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public MobEffectInstance m_21124_(MobEffect effect) { return effects.get(effect); }
    public boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    public Map<MobEffect, MobEffectInstance> getActiveEffects() { return effects; }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }

    /** Ages the entity and counts its effects down, dropping those that run out. */
    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(e -> !e.tick());
    }
}
