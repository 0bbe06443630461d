// Stand-in for Brigadier's CommandDispatcher: runs a line through a tree of command nodes.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Walks the tree word by word: a literal child that matches wins over an argument child, a
     * node whose requirement fails is not there, a redirect goes on at its target's children, and
     * the last node's command runs.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        CommandContext<S> context = new CommandContext<>(source, input);
        CommandNode<S> node = root;
        CommandNode<S> last;
        while (true) {
            last = parseChild(node, reader, context);
            if (last == null) break;
            node = last.getRedirect() != null ? last.getRedirect() : last;
            if (!reader.canRead()) break;
            reader.skip();
        }
        if (last == null || last.getCommand() == null) {
            throw new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
        }
        return last.getCommand().run(context);
    }

    private CommandNode<S> parseChild(CommandNode<S> node, StringReader reader, CommandContext<S> context) {
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        children.sort((a, b) -> Boolean.compare(a.isArgument(), b.isArgument()));
        for (CommandNode<S> child : children) {
            if (child.canUse(context.getSource()) && child.parse(reader, context)) return child;
        }
        return null;
    }
}
