// Stand-in for Minecraft 1.20.1's ItemStack so the mod can run here; not the game.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    /**
     * Empty here means a null item or a count of at most zero; the game also treats air as empty.
     */
    public boolean m_41619_() { return item == null || count <= 0; }
    public Item m_41720_() { return item; }
    public boolean m_41782_() { return tag != null; }
    public CompoundTag m_41783_() { return tag; }
    public void setTag(CompoundTag tag) { this.tag = tag; }
    public int getCount() { return m_41619_() ? 0 : count; }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.copy();
        return copy;
    }

    public void m_41764_(int count) { if (this != f_41583_) this.count = count; }
    public void m_41774_(int n) { m_41764_(count - n); }
}
