package dev.alterel.crous.chat.api.channel;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChannelManager {

    /**
     * Return list of channels.
     *
     * @return List of channels.
     */
    @NotNull Collection<Channel> getChannels();

    /**
     * Get a channel instance by name.
     *
     * @param name Channel Name.
     * @return Appearance channel, or no return null.
     */
    default @Nullable Channel getChannel(String name) {
        // Linear scan with an exact, case-sensitive match. If names repeat, the first channel in
        // getChannels wins.
        for (Channel channel : getChannels()) {
            if (channel.getName().equals(name)) return channel;
        }
        return null;
    }

    /**
     * Get listener and add listener on manager, if the channel listener does not return null.
     *
     * @param player Player instance.
     * @return Channel Listener.
     */
    @NotNull ChannelListener getListener(Player player);

    /**
     * Get listener by the player name.
     *
     * @param name Player Name.
     * @return Channel Listener.
     */
    default @NotNull ChannelListener getListener(String name) {
        // Bukkit.getPlayer returns null for a name with no online player, so the Player overload
        // must cope with null.
        return getListener(Bukkit.getPlayer(name));
    }

    /**
     * Get listener by the player uuid.
     *
     * @param uuid Player uuid.
     * @return Channel Listener.
     */
    default @NotNull ChannelListener getListener(UUID uuid) {
        // The same applies to a UUID with no online player.
        return getListener(Bukkit.getPlayer(uuid));
    }

    /**
     * Get console listener.
     *
     * @return Console Listener.
     */
    ChannelListener getConsoleListener();

}
