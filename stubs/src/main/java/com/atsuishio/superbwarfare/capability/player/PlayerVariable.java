// Stand-in for the SuperbWarfare mod's PlayerVariable so the mod can run here; not that mod: each
// entity's ammo counts, reached by the mod through reflection.
package com.atsuishio.superbwarfare.capability.player;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class PlayerVariable {
    private static final Map<UUID, PlayerVariable> VARIABLES = new HashMap<>();

    public Map<String, Integer> ammo = new LinkedHashMap<>();

    public static PlayerVariable getOrDefault(Entity entity) {
        return VARIABLES.computeIfAbsent(entity.m_20148_(), id -> new PlayerVariable());
    }

    /** Client and server share this object in one process, so there is nothing to send. */
    public void sync(Entity entity) { }
}
