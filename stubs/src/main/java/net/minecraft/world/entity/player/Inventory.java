// Stand-in for Minecraft 1.20.1's Inventory so the mod can run here; not the game.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int MAX_STACK = 64;

    public final NonNullList<ItemStack> f_35974_ = NonNullList.withSize(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.withSize(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.withSize(1, ItemStack.f_41583_);
    public int f_35977_;

    public int m_6643_() { return 41; }

    private List<ItemStack> section(int i) { return i < 36 ? f_35974_ : i < 40 ? f_35975_ : f_35976_; }
    private int offset(int i) { return i < 36 ? i : i < 40 ? i - 36 : i - 40; }

    public ItemStack m_8020_(int i) { return section(i).get(offset(i)); }
    public void m_6836_(int i, ItemStack stack) { section(i).set(offset(i), stack); }

    /** Merges into stacks of the same untagged item, then fills free item slots; false if some is left. */
    public boolean m_36054_(ItemStack stack) {
        for (ItemStack s : f_35974_) {
            if (stack.m_41619_()) break;
            // Every item stacks to 64 here and tagged stacks never merge, unlike the game, which
            // uses each item's own limit and merges stacks with equal tags.
            if (!s.m_41619_() && s.m_41720_() == stack.m_41720_() && !s.m_41782_() && !stack.m_41782_() && s.getCount() < MAX_STACK) {
                int moved = Math.min(stack.getCount(), MAX_STACK - s.getCount());
                s.m_41764_(s.getCount() + moved);
                stack.m_41774_(moved);
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                ItemStack part = stack.m_41777_();
                part.m_41764_(Math.min(stack.getCount(), MAX_STACK));
                f_35974_.set(i, part);
                stack.m_41774_(part.getCount());
            }
        }
        return stack.m_41619_();
    }

    public ItemStack m_36056_() { return f_35974_.get(f_35977_); }

    public void m_6211_() { for (int i = 0; i < m_6643_(); i++) m_6836_(i, ItemStack.f_41583_); }

    /**
     * Does nothing here; the game counts each change.
     */
    public void m_6596_() { }
}
