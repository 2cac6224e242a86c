// Stand-in for Minecraft 1.20.1's CompoundTag so the mod can run here; not the game.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean m_128441_(String key) { return values.containsKey(key); }

    /** The stored compound, or a new empty one that is not stored. */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public int m_128451_(String key) { return values.get(key) instanceof Integer i ? i : 0; }

    public void m_128405_(String key, int value) { values.put(key, value); }

    public void put(String key, CompoundTag tag) { values.put(key, tag); }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag t ? t.copy() : v));
        return copy;
    }

    @Override public String toString() { return values.toString(); }
}
