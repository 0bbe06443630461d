// Stand-in for Brigadier's RootCommandNode: the nameless node that holds the commands.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {

    public RootCommandNode() {
        super("", null, source -> true, null, null);
    }
}
