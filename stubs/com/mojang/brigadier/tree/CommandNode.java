// Stand-in for Brigadier's CommandNode: a literal word, or an argument when it has a type.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

public class CommandNode<S> {

    private final String name;
    private final ArgumentType<?> type;
    private final Predicate<S> requirement;
    private final Command<S> command;
    private final CommandNode<S> redirect;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, ArgumentType<?> type, Predicate<S> requirement, Command<S> command, CommandNode<S> redirect) {
        this.name = name;
        this.type = type;
        this.requirement = requirement;
        this.command = command;
        this.redirect = redirect;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public CommandNode<S> getRedirect() {
        return redirect;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public boolean isArgument() {
        return type != null;
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /**
     * A child with the same name is replaced whole; Brigadier instead merges the new node into the
     * existing one, taking over its command and adding its children.
     */
    public void addChild(CommandNode<S> node) {
        children.put(node.getName(), node);
    }

    public void removeCommand(String name) {
        children.remove(name);
    }

    /**
     * Reads this node's word at the cursor, which must end the line or be followed by a space;
     * else the cursor is put back and false returned.
     */
    public boolean parse(StringReader reader, CommandContext<S> context) {
        int start = reader.getCursor();
        try {
            if (type != null) {
                context.withArgument(name, type.parse(reader));
            } else if (reader.getString().startsWith(name, start)) {
                reader.setCursor(start + name.length());
            } else {
                return false;
            }
            if (!reader.canRead() || reader.peek() == ' ') return true;
        } catch (CommandSyntaxException ignored) {
            // Not this node.
        }
        reader.setCursor(start);
        return false;
    }
}
