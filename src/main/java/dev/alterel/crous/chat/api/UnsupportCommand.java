/*
 * Bukkit command that does nothing but answer with a red "Unsupport command" message.
 */
package dev.alterel.crous.chat.api;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public final class UnsupportCommand extends Command {

    public UnsupportCommand(String name) {
        super(name);
    }

    @NotNull
    @Override
    public List<String> tabComplete(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) throws IllegalArgumentException {
        // A single space is the only suggestion, whatever the arguments.
        return Collections.singletonList(" ");
    }

    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String alias, @NotNull String[] args) {
        sender.sendMessage("§cUnsupport command");
        // Returning true keeps Bukkit from also sending the command's usage text.
        return true;
    }
}
