// Stand-in for Forge 47's PlayerInteractEvent so the mod can run here; not Forge. The item is the main hand's.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) { super(player); }

    /**
     * Forge returns the stack in the event's hand; this stub ignores any hand, even
     * EntityInteract's.
     */
    public ItemStack getItemStack() { return getEntity().m_150109_().m_36056_(); }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) { super(player); }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;
        private final InteractionHand hand;

        public EntityInteract(Player player, Entity target, InteractionHand hand) {
            super(player);
            this.target = target;
            this.hand = hand;
        }

        public Entity getTarget() { return target; }
        public InteractionHand getHand() { return hand; }
    }
}
