// Stand-in for Minecraft 1.20.1's Projectile so the mod can run here; not the game.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private final Entity owner;

    public Projectile(Level level, Entity owner) {
        super(UUID.randomUUID(), level);
        this.owner = owner;
        setPos(owner.m_20182_().f_82479_, owner.m_20182_().f_82480_ + 1.6, owner.m_20182_().f_82481_);
    }

    public Entity m_19749_() { return owner; }
}
