// Stand-in for Minecraft 1.20.1's MobEffect so the mod can run here; not the game.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;

    public MobEffect(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
