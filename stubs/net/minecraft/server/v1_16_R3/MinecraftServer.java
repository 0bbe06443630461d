// Stand-in for Minecraft 1.16 R3's MinecraftServer: the server's two command trees.
package net.minecraft.server.v1_16_R3;

public class MinecraftServer {

    /** The vanilla tree, which the stand-in server keeps but does not run. */
    public final CommandDispatcher vanillaCommandDispatcher = new CommandDispatcher();
    private final CommandDispatcher commandDispatcher = new CommandDispatcher();

    /** The tree that the server runs a typed command through when no Bukkit command has its label. */
    public CommandDispatcher getCommandDispatcher() {
        return commandDispatcher;
    }
}
