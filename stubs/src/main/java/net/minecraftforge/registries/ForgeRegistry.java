// Stand-in for Forge 47's registry so the mod can run here; not Forge.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new LinkedHashMap<>();

    public void register(ResourceLocation key, V value) {
        byKey.put(key, value);
        keys.put(value, key);
    }

    /** The value under key, or null when none is registered. */
    public V getValue(ResourceLocation key) { return byKey.get(key); }

    public ResourceLocation getKey(V value) { return keys.get(value); }
}
