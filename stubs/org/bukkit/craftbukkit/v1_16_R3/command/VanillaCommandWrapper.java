// Stand-in for CraftBukkit 1.16 R3's VanillaCommandWrapper: a Bukkit command that runs the typed
// line through a Minecraft command dispatcher.
package org.bukkit.craftbukkit.v1_16_R3.command;

import com.mojang.brigadier.tree.CommandNode;

import net.minecraft.server.v1_16_R3.CommandDispatcher;
import net.minecraft.server.v1_16_R3.CommandListenerWrapper;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class VanillaCommandWrapper extends Command {

    private CommandDispatcher dispatcher;

    public VanillaCommandWrapper(CommandDispatcher dispatcher, CommandNode<?> vanillaCommand) {
        super(vanillaCommand.getName());
        this.dispatcher = dispatcher;
    }

    /**
     * Tests no permission and returns whether the dispatch succeeded, whereas CraftBukkit tests
     * permission first and returns true.
     */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        String line = args.length == 0 ? commandLabel : commandLabel + " " + String.join(" ", args);
        return dispatcher.a(new CommandListenerWrapper(sender), line) > 0;
    }
}
