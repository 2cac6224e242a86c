// Stand-in for Mojang Brigadier's StringArgumentType, a small working replacement; not the library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringArgumentType implements ArgumentType<String> {
    public static StringArgumentType word() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override
    public String parse(String word) throws CommandSyntaxException {
        for (char c : word.toCharArray()) {
            // Accepts non-ASCII letters and digits too, which Brigadier's unquoted words reject.
            if (!Character.isLetterOrDigit(c) && "_-.+".indexOf(c) < 0) throw new CommandSyntaxException("Invalid word: " + word);
        }
        return word;
    }
}
