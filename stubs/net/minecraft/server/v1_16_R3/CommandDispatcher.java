// Stand-in for Minecraft 1.16 R3's CommandDispatcher: a Brigadier tree of CommandListenerWrapper sources.
package net.minecraft.server.v1_16_R3;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher {

    private final com.mojang.brigadier.CommandDispatcher<CommandListenerWrapper> dispatcher = new com.mojang.brigadier.CommandDispatcher<>();

    public com.mojang.brigadier.CommandDispatcher<CommandListenerWrapper> a() {
        return dispatcher;
    }

    /** Runs a command line for the source; a syntax error goes to the sender in red. */
    public int a(CommandListenerWrapper source, String command) {
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.getBukkitSender().sendMessage("§c" + e.getMessage());
            return 0;
        }
    }
}
