// Stand-in for Minecraft 1.20.1's GameRules so the mod can run here; not the game.
package net.minecraft.world.level;

import java.util.Map;
import java.util.TreeMap;

public class GameRules {
    private final Map<String, String> rules = new TreeMap<>(Map.of("naturalRegeneration", "true", "doDaylightCycle", "true"));

    public boolean has(String rule) { return rules.containsKey(rule); }
    public String get(String rule) { return rules.get(rule); }
    public void set(String rule, String value) { rules.put(rule, value); }

    @Override public String toString() { return rules.toString(); }
}
