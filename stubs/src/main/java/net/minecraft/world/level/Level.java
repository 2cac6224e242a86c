// Stand-in for Minecraft 1.20.1's Level so the mod can run here; not the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    public static final ResourceKey<Level> f_46428_ = new ResourceKey<>(new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = new ResourceKey<>(new ResourceLocation("the_nether"));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    /** Every block that is not air. */
    public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    public final List<Entity> entities = new ArrayList<>();
    protected long dayTime;
    protected boolean raining, thundering;

    public Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return clientSide; }

    public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_()); }

    /**
     * Always true here, with no neighbour updates; the game returns false for an unchanged state
     * or a position out of bounds.
     */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        if (state.m_60795_()) blocks.remove(pos);
        else blocks.put(pos, state);
        return true;
    }

    public long m_46468_() { return dayTime; }
    public boolean m_46471_() { return raining; }
    public boolean m_46470_() { return thundering; }

    /**
     * Tests only the entity's position point, maxima excluded, where the game intersects its
     * bounding box.
     */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) if (e != except && box.contains(e.m_20182_()) && filter.test(e)) found.add(e);
        return found;
    }

    /** Adds the entity unless an EntityJoinLevelEvent listener cancels it, as Forge does. */
    public boolean addFreshEntity(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }
}
