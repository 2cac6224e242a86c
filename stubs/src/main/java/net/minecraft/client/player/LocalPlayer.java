// Stand-in for Minecraft 1.20.1's LocalPlayer so the mod can run here; not the game.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(Level clientLevel, GameProfile profile) { super(clientLevel, profile); }
}
