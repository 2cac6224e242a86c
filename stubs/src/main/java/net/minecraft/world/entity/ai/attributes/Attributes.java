// Stand-in for Minecraft 1.20.1's Attributes so the mod can run here; not the game.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.1);
}
