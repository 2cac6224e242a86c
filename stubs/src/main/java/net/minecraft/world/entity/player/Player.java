// Stand-in for Minecraft 1.20.1's Player so the mod can run here; not the game.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final FoodData foodData = new FoodData();
    private final Abilities abilities = new Abilities();
    private GameType gameMode = GameType.SURVIVAL;
    /** Every system message the player has received, in order. */
    public final List<Component> messages = new ArrayList<>();

    public Player(Level level, GameProfile profile) {
        super(profile.getId(), level);
        this.profile = profile;
    }

    public Inventory m_150109_() { return inventory; }
    public FoodData m_36324_() { return foodData; }
    public GameProfile m_36316_() { return profile; }
    public Abilities m_150110_() { return abilities; }
    @Override public String m_6302_() { return profile.getName(); }
    @Override public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    public GameType getGameMode() { return gameMode; }

    /** Returns whether the mode changed. */
    public boolean setGameMode(GameType mode) {
        boolean changed = gameMode != mode;
        gameMode = mode;
        // Only instabuild follows the mode here; the game also sets flying and invulnerability for
        // creative and spectator.
        abilities.f_35937_ = mode == GameType.CREATIVE;
        return changed;
    }

    /**
     * includeThrowerName is ignored here, where the game records the thrower.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(level, m_20182_().f_82479_, m_20182_().f_82480_ + 1.3, m_20182_().f_82481_, stack);
        return level.addFreshEntity(item) ? item : null;
    }

    public void m_213846_(Component message) { messages.add(message); }
}
