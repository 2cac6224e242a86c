// Stand-in for Minecraft 1.20.1's CommandSourceStack so the mod can run here; not the game.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Who runs a command: a player, or the server console when the player is null. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    /** The console has permission level 4, an operator 4 and any other player 0. */
    public boolean m_6761_(int level) {
        return (player == null || server.m_6846_().operators.contains(player.m_20148_()) ? 4 : 0) >= level;
    }

    public MinecraftServer m_81377_() { return server; }

    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { tell(message.get()); }

    public void m_81352_(Component message) { tell(Component.m_237113_("").m_7220_(message).m_130940_(ChatFormatting.RED)); }

    private void tell(Component message) {
        if (player != null) player.m_213846_(message);
        else server.consoleMessages.add(message);
    }
}
