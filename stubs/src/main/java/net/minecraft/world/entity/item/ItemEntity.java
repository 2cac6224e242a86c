// Stand-in for Minecraft 1.20.1's ItemEntity so the mod can run here; not the game.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack stack;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        super(UUID.randomUUID(), level);
        this.stack = stack;
        setPos(x, y, z);
    }

    public ItemStack getItem() { return stack; }
}
