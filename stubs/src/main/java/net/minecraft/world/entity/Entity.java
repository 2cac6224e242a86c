// Stand-in for Minecraft 1.20.1's Entity so the mod can run here; not the game.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected final UUID uuid;
    protected Level level;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yaw, pitch;
    private Pose pose = Pose.STANDING;
    private boolean sprinting, shiftKeyDown, onGround = true, invulnerable;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private int airSupply = 300;
    public int f_19797_;

    public Entity(UUID uuid, Level level) { this.uuid = uuid; this.level = level; }

    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public MinecraftServer m_20194_() { return level instanceof ServerLevel sl ? sl.getServer() : null; }
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(position.f_82479_), (int) Math.floor(position.f_82480_), (int) Math.floor(position.f_82481_));
    }
    public Vec3 m_20182_() { return position; }

    public Vec3 m_20154_() {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public Pose m_20089_() { return pose; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public Vec3 m_20184_() { return deltaMovement; }
    public boolean m_6144_() { return shiftKeyDown; }
    public boolean m_20096_() { return onGround; }
    public int m_20146_() { return airSupply; }
    public int m_6062_() { return 300; }
    public boolean m_5833_() { return false; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerable() { return invulnerable; }
    public float m_146908_() { return yaw; }
    public float m_146909_() { return pitch; }
    /**
     * Gives the scoreboard name, which is the UUID text for non-players, where the game uses a
     * custom name or the entity type's name.
     */
    public Component m_7755_() { return Component.m_237113_(m_6302_()); }
    public String m_6302_() { return uuid.toString(); }

    /**
     * Only drops the entity from the level's list here; the game also marks it removed.
     */
    public void m_146870_() { if (level != null) level.removeEntity(this); }

    public void setLevel(Level level) { this.level = level; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setRot(float yaw, float pitch) { this.yaw = yaw; this.pitch = pitch; }
    public void setPose(Pose pose) { this.pose = pose; }
    /**
     * Also sets the pose here, which the game's setShiftKeyDown leaves alone.
     */
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; pose = down ? Pose.CROUCHING : Pose.STANDING; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public void setDeltaMovement(Vec3 movement) { deltaMovement = movement; }
    public void setAirSupply(int air) { airSupply = air; }

    /** One game tick of the entity's own ageing. */
    public void tick() { f_19797_++; }
}
