/*
 * Base for a typed command argument: type() supplies a brigadier argument type, get() converts the
 * parsed value stored under a name into T, and defaultMethod returns the raw parsed object.
 */
package dev.alterel.crous.chat;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public abstract class ArgumentType<T> {

    public abstract com.mojang.brigadier.arguments.ArgumentType<?> type();

    public abstract T get(CommandContext<?> context, String argumentName) throws CommandSyntaxException;

    /**
     * The raw value that the server parsed for the argument.
     */
    public Object defaultMethod(CommandContext<?> context, String argumentName) throws CommandSyntaxException {
        return context.getArgument(argumentName, Object.class);
    }

}
