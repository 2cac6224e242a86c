// Stand-in for Minecraft 1.20.1's ResourceKey so the mod can run here; not the game.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation location;

    public ResourceKey(ResourceLocation location) { this.location = location; }

    public ResourceLocation location() { return location; }

    @Override public String toString() { return location.toString(); }
    @Override public boolean equals(Object o) { return o instanceof ResourceKey<?> k && k.location.equals(location); }
    @Override public int hashCode() { return location.hashCode(); }
}
