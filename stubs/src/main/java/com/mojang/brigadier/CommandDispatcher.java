// Stand-in for Mojang Brigadier's CommandDispatcher, a small working replacement; not the library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChildren().get(node.getName());
    }

    /**
     * Walks the words of input down the tree (literals first, then arguments), skipping nodes the
     * source may not use, and runs the command where it ends.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandNode<S> node = root;
        Map<String, Object> arguments = new HashMap<>();
        String[] words = input.trim().split("\\s+");
        for (String word : words) {
            CommandNode<S> next = node.getChildren().get(word);
            if (next == null || next.getType() != null || !next.canUse(source)) {
                next = null;
                for (CommandNode<S> child : node.getChildren().values()) {
                    if (child.getType() == null || !child.canUse(source)) continue;
                    arguments.put(child.getName(), child.getType().parse(word));
                    next = child;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error at: " + word);
            node = next;
        }
        if (node.getCommand() == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}
