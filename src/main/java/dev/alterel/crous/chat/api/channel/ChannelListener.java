package dev.alterel.crous.chat.api.channel;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

/**
 * One per chatting party, either a player or the console. getChatting must never return null.
 */
public interface ChannelListener {

    /**
     * Receive message from console or player, to send message use {@link Channel#sendMessage(ChannelListener, String)}.
     *
     * @param message Chat message.
     */
    void chat(String message);

    /**
     * Return player name.
     *
     * @return Player name.
     */
    @NotNull
    String getName();

    /**
     * Return player or console command sender.
     *
     * @return Command Sender.
     */
    @NotNull
    CommandSender getSender();

    /**
     * Channel that the listener is currently chatting in.
     *
     * @return Current channel.
     */
    @NotNull
    Channel getChatting();

    /**
     * Manageable move a channel listener from the current channel.
     *
     * @param channel Moving to channel instance.
     */
    void moveChannel(@NotNull Channel channel);

}
