/*
 * Channel listener for the server console. Its chat runs a console say command instead of posting
 * to a channel, and it always reports the global channel as its current one.
 */
package dev.alterel.crous.chat.channel;

import dev.alterel.crous.chat.CrousChat;
import dev.alterel.crous.chat.api.channel.Channel;
import dev.alterel.crous.chat.api.channel.ChannelListener;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class ConsoleListener implements ChannelListener {

    @Override
    public void chat(String message) {
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "say " + message);
    }

    @Override
    public @NotNull String getName() {
        return "CONSOLE";
    }

    @Override
    public @NotNull CommandSender getSender() {
        return Bukkit.getConsoleSender();
    }

    @Override
    public @NotNull Channel getChatting() {
        return CrousChat.getGlobalChannel();
    }

    @Override
    public void moveChannel(@NotNull Channel channel) {
    }

}
