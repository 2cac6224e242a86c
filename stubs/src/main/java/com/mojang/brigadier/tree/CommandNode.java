// Stand-in for Mojang Brigadier's CommandNode, a small working replacement; not the library.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A literal word, or a named argument when type is set, with the command run when input ends here. */
public class CommandNode<S> {
    private final String name;
    private final ArgumentType<?> type;
    private final Command<S> command;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = source -> true;

    public CommandNode(String name, ArgumentType<?> type, Command<S> command) {
        this.name = name;
        this.type = type;
        this.command = command;
    }

    public String getName() { return name; }
    public ArgumentType<?> getType() { return type; }
    public Command<S> getCommand() { return command; }
    public Map<String, CommandNode<S>> getChildren() { return children; }

    public boolean canUse(S source) { return requirement.test(source); }
    public void setRequirement(Predicate<S> requirement) { this.requirement = requirement; }

    public void addChild(CommandNode<S> node) { children.put(node.name, node); }
}
