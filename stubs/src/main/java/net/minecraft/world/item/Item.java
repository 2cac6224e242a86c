// Stand-in for Minecraft 1.20.1's Item so the mod can run here; not the game.
package net.minecraft.world.item;

public class Item {
    private final boolean edible;

    public Item(boolean edible) { this.edible = edible; }

    public boolean isEdible() { return edible; }
}
