// Stand-in for Minecraft 1.20.1's NonNullList so the mod can run here; not the game.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A fixed-size list whose slots are never null. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;

    private NonNullList(int size, E fill) { this.items = new ArrayList<>(Collections.nCopies(size, fill)); }

    public static <E> NonNullList<E> withSize(int size, E fill) { return new NonNullList<>(size, fill); }

    @Override public E get(int i) { return items.get(i); }
    @Override public E set(int i, E e) { if (e == null) throw new NullPointerException(); return items.set(i, e); }
    @Override public int size() { return items.size(); }
}
