/*
 * Keeps the configured channels and one lazily created listener per player, and hands out copies
 * of the channel list. reloadChannels swaps the channel set, removeListener forgets a player's
 * listener, and getConsoleListener builds a new ConsoleListener each time.
 */
package dev.alterel.crous.chat.channel;

import dev.alterel.crous.chat.CrousChat;
import dev.alterel.crous.chat.api.channel.Channel;
import dev.alterel.crous.chat.api.channel.ChannelListener;
import dev.alterel.crous.chat.api.channel.ChannelManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class CrousChannelManager implements ChannelManager {

    private final List<CrousChannel> channels = new ArrayList<>();
    /**
     * Keyed by Player object. Each player gets one listener, created on first lookup and kept
     * until the player quits.
     */
    private final Map<Player, ChannelListener> listeners = new HashMap<>();

    @Override
    public @NotNull Collection<Channel> getChannels() {
        return new ArrayList<>(channels);
    }

    public void reloadChannels(List<CrousChannel> channels) {
        // Old channels are dropped first, which moves their listeners toward the global channel
        // and removes their permissions. addAll copies the given elements, so later changes to the
        // caller's list do not reach this manager.
        this.channels.forEach(CrousChannel::drop);
        this.channels.clear();
        this.channels.addAll(channels);
    }

    @Override
    public @NotNull ChannelListener getListener(@NotNull Player player) {
        if (!listeners.containsKey(player)) {
            listeners.put(player, new CrousChannelListener(player));
        }
        return listeners.get(player);
    }

    /**
     * Forgets the player's listener, which leaves its channel for the global one.
     */
    public void removeListener(@NotNull Player player) {
        ChannelListener listener = listeners.remove(player);
        // The listener is null when the player never had one. A player lacking the global
        // channel's permission keeps their old channel.
        if (listener != null) listener.moveChannel(CrousChat.getGlobalChannel());
    }

    @Override
    public ChannelListener getConsoleListener() {
        // A fresh instance on each call, so two calls never return the same object.
        return new ConsoleListener();
    }

}
