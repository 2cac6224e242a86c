// Stand-in for Minecraft 1.20.1's AttributeInstance so the mod can run here; not the game.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    private final double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.base = attribute.getDefaultValue(); }

    public void m_22120_(UUID id) { modifiers.remove(id); }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.id(), modifier);
    }

    /** The base times (1 + amount) of each MULTIPLY_TOTAL modifier. */
    public double getValue() {
        double value = base;
        for (AttributeModifier m : modifiers.values()) value *= 1 + m.amount();
        return value;
    }
}
