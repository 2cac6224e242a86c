// Stand-in for Minecraft 1.20.1's Blocks so the mod can run here; not the game.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block("air");
    public static final Block f_152480_ = new Block("light");
}
