// Stand-in for Forge 47's PlayerInteractEvent so the mod can run here; not Forge. Only the main hand is modelled.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) { super(player); }

    public ItemStack getItemStack() { return getEntity().m_150109_().m_36056_(); }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) { super(player); }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, Entity target) { super(player); this.target = target; }

        public Entity getTarget() { return target; }
    }
}
