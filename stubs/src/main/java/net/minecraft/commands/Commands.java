// Stand-in for Minecraft 1.20.1's Commands so the mod can run here; not the game. Of the vanilla
// commands it registers only /gamerule.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Rule and value are any two words here, unlike the game's per-rule literals with typed
        // values.
        dispatcher.register(m_82127_("gamerule")
            .then(m_82129_("rule", StringArgumentType.word())
                .then(m_82129_("value", StringArgumentType.word())
                    .executes(ctx -> {
                        String rule = StringArgumentType.getString(ctx, "rule");
                        String value = StringArgumentType.getString(ctx, "value");
                        if (!ctx.getSource().m_81377_().getGameRules().has(rule)) {
                            throw new CommandSyntaxException("Unknown game rule: " + rule);
                        }
                        ctx.getSource().m_81377_().getGameRules().set(rule, value);
                        ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + rule + " is now set to: " + value), true);
                        return 1;
                    }))));
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Runs one command line (a leading slash is dropped); a syntax error is told to the source. */
    public int m_230957_(CommandSourceStack source, String line) {
        // Only syntax errors are caught; any other exception reaches the caller instead of being
        // reported as a failed command.
        try {
            return dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
