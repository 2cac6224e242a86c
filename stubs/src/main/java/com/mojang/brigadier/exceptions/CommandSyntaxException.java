// Stand-in for Mojang Brigadier's CommandSyntaxException, a small working replacement; not the library.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
