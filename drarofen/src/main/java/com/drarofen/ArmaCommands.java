/*
 * Builds the /arma command tree and turns each subcommand into a call on the shared MatchManager
 * singleton, reporting results to the sender through translation keys. Each handler returns 1 when
 * it acts, or 0 after sending an error message when it refuses. Match control checks the current
 * MatchPhase first, so the manager only receives start from IDLE, stop from any non-IDLE phase and
 * massacre from ACTIVE.
 */
package com.drarofen;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Arrays;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ArmaCommands {
    /**
     * Every branch that ends in executes is a complete command. The start, stop, disallow, allow
     * and massacre branches have a requires check on the source at level 2, and they are refused
     * when it fails; setspawn and attachments have no such check. The attachment argument is a
     * single word, so text containing spaces is rejected by the parser before any handler runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("arma")
                .then(
                    Commands.m_82127_("setspawn")
                        .then(Commands.m_82127_("red")
                            .executes(ctx -> setSpawn(ctx.getSource(), MatchManager.Team.RED)))
                        .then(Commands.m_82127_("blue")
                            .executes(ctx -> setSpawn(ctx.getSource(), MatchManager.Team.BLUE)))
                )
                .then(
                    Commands.m_82127_("start")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> startMatch(ctx.getSource()))
                )
                .then(
                    Commands.m_82127_("stop")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> stopMatch(ctx.getSource()))
                )
                .then(
                    Commands.m_82127_("disallow")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("attachment", StringArgumentType.word())
                            .executes(ctx -> disallowAttachment(ctx.getSource(), StringArgumentType.getString(ctx, "attachment"))))
                )
                .then(
                    Commands.m_82127_("allow")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("attachment", StringArgumentType.word())
                            .executes(ctx -> allowAttachment(ctx.getSource(), StringArgumentType.getString(ctx, "attachment"))))
                )
                .then(
                    Commands.m_82127_("attachments")
                        .executes(ctx -> listAttachments(ctx.getSource()))
                )
                .then(
                    Commands.m_82127_("massacre")
                        .requires(source -> source.m_6761_(2))
                        .executes(ctx -> massacre(ctx.getSource()))
                )
        );
    }

    /**
     * Records values read from the calling player as the team's spawn point. Any
     * CommandSyntaxException goes back to the dispatcher, which reports it to the sender.
     */
    private static int setSpawn(CommandSourceStack source, MatchManager.Team team) throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();
        MatchManager.get().setSpawnPoint(team, player.m_20183_(), player.m_9236_().m_46472_());
        String key = team == MatchManager.Team.RED ? "drarofen.spawn.red" : "drarofen.spawn.blue";
        source.m_288197_(() -> Component.m_237115_(key), false);
        return 1;
    }

    private static int startMatch(CommandSourceStack source) {
        MatchManager mgr = MatchManager.get();
        if (mgr.getPhase() != MatchManager.MatchPhase.IDLE) {
            source.m_81352_(Component.m_237115_("drarofen.match.already_running"));
            return 0;
        }
        // Both spawns must be set. For example, after only /arma setspawn red, this branch fires
        // and the match does not start.
        if (!mgr.hasSpawn(MatchManager.Team.RED) || !mgr.hasSpawn(MatchManager.Team.BLUE)) {
            source.m_81352_(Component.m_237115_("drarofen.match.no_spawns"));
            return 0;
        }
        mgr.startMatch(source.m_81377_());
        return 1;
    }

    private static int stopMatch(CommandSourceStack source) {
        MatchManager mgr = MatchManager.get();
        if (mgr.getPhase() == MatchManager.MatchPhase.IDLE) {
            source.m_81352_(Component.m_237115_("drarofen.match.no_active"));
            return 0;
        }
        // Passes null as the second argument. This is reached from any phase other than IDLE, not
        // only ACTIVE.
        mgr.endMatch(source.m_81377_(), null);
        return 1;
    }
    /**
     * Lowercase names accepted by disallow. The input is lowercased before the check, so "Scope"
     * matches "scope".
     */
    private static final String[] VALID_TYPES = {"scope", "barrel", "magazine", "stock", "grip"};

    private static int disallowAttachment(CommandSourceStack source, String type) {
        String lower = type.toLowerCase();
        // Example: "BARREL" becomes "barrel" and is stored; "laser" is rejected, and the error
        // message repeats the text exactly as typed.
        if (!Arrays.asList(VALID_TYPES).contains(lower)) {
            source.m_81352_(Component.m_237110_("drarofen.attachment.unknown_type", type));
            return 0;
        }
        MatchManager.get().disallowAttachment(lower);
        source.m_288197_(() -> Component.m_237110_("drarofen.attachment.disallowed", lower), false);
        return 1;
    }

    private static int allowAttachment(CommandSourceStack source, String type) {
        // Lowercases the name before calling the manager, so the key has the same form that
        // disallow stores.
        String lower = type.toLowerCase();
        MatchManager.get().allowAttachment(lower);
        source.m_288197_(() -> Component.m_237110_("drarofen.attachment.allowed", lower), false);
        return 1;
    }

    private static int listAttachments(CommandSourceStack source) {
        Set<String> disallowed = MatchManager.get().getDisallowedAttachments();
        if (disallowed.isEmpty()) {
            source.m_288197_(() -> Component.m_237115_("drarofen.attachment.all_allowed"), false);
        } else {
            // The names are joined in the set's own iteration order; for example, a set holding
            // scope and grip gives "scope, grip".
            source.m_288197_(() -> Component.m_237110_("drarofen.attachment.list", String.join(", ", disallowed)), false);
        }
        return 1;
    }

    private static int massacre(CommandSourceStack source) {
        MatchManager mgr = MatchManager.get();
        if (mgr.getPhase() != MatchManager.MatchPhase.ACTIVE) {
            source.m_81352_(Component.m_237115_("drarofen.massacre.not_active"));
            return 0;
        }
        mgr.activateMassacre(source.m_81377_());
        // The count is read after activation, so the message reports the size of the manager's
        // massacre set at that moment.
        int count = mgr.getMassacrePlayers().size();
        source.m_288197_(() -> Component.m_237110_("drarofen.massacre.activated", count), false);
        return 1;
    }
}
