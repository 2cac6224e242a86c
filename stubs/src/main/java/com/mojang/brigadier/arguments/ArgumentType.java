// Stand-in for Mojang Brigadier's ArgumentType, a small working replacement; not the library.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads one space-separated word of input. */
    T parse(String word) throws CommandSyntaxException;
}
