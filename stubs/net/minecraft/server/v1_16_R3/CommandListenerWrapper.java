// Stand-in for Minecraft 1.16 R3's CommandListenerWrapper: who runs a command.
package net.minecraft.server.v1_16_R3;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandListenerWrapper {

    private final CommandSender sender;

    public CommandListenerWrapper(CommandSender sender) {
        this.sender = sender;
    }

    public CommandSender getBukkitSender() {
        return sender;
    }

    /** The console has every level; a player has them when op. */
    public boolean hasPermission(int level) {
        return !(sender instanceof Player) || ((Player) sender).isOp();
    }
}
