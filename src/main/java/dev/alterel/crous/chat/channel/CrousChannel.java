/*
 * A named chat channel with its own listener list, an optional permission, an optional format
 * override and aliases. Listeners join through ChannelListener.moveChannel, which calls
 * addListener. sendMessage fills the sender's format and sends the finished line to every listener
 * and to the console. drop moves the listeners toward the global channel and unregisters the
 * channel's permission.
 */
package dev.alterel.crous.chat.channel;

import dev.alterel.crous.chat.CrousChat;
import dev.alterel.crous.chat.api.channel.Channel;
import dev.alterel.crous.chat.api.channel.ChannelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CrousChannel implements Channel {

    private final String name;
    private final String permission;
    /**
     * Null means CrousChat's chat format is used, read afresh on each getFormat call.
     */
    private String format = null;
    private final List<String> aliases = new ArrayList<>();

    private final List<ChannelListener> listeners = new ArrayList<>();

    public CrousChannel(@NotNull String name, @Nullable String permission) {
        this.name = name;
        this.permission = permission;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public @Nullable String getRequiresPermission() {
        // An empty permission, or one not registered with the plugin manager, counts as none, so
        // anyone may join. For example, a channel configured with an unregistered node returns
        // null here.
        if (permission != null && permission.isEmpty()) return null;
        if (permission != null && Bukkit.getPluginManager().getPermission(permission) == null) return null;
        return permission;
    }

    @Override
    public void addListener(ChannelListener listener) {
        // Works with moveChannel, which sets the listener's channel before calling this. A
        // listener pointing at another channel, or already listed, is ignored.
        if (listener.getChatting() != this) return;
        if (listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    @Override
    public @NotNull String getFormat() {
        return format == null ? CrousChat.getChatFormat() : format;
    }

    public void setFormat(@NotNull String format) {
        this.format = format;
    }

    public void addAliases(String... aliases) {
        this.aliases.addAll(Arrays.asList(aliases));
    }

    @Override
    public @NotNull List<String> getAliases() {
        return new ArrayList<>(aliases);
    }

    @Override
    public void sendMessage(@NotNull ChannelListener sender, @NotNull String message) {
        if (message.isEmpty()) return;
        // As in the global channel, only listeners of this channel may post.
        if (!listeners.contains(sender)) return;
        // The message goes in after colours and placeholders are applied, so & codes or %...% text
        // a player types appears literally. Every %message% in the format is replaced.
        String line = getSenderFormat(sender).replace("%message%", message);
        listeners.forEach(listener -> listener.getSender().sendMessage(line));
        // The console gets one copy, even though it is not in the listener list.
        Bukkit.getConsoleSender().sendMessage(line);
    }

    /**
     * The format with its & codes converted, then a player sender's placeholders filled in. Colours
     * are processed first, so placeholder values are not passed through processChatColor.
     */
    protected String getSenderFormat(@NotNull ChannelListener sender) {
        String format = CrousChat.processChatColor(getFormat());
        // Only a player listener gets placeholders, since only its getSender is cast to Player.
        if (sender instanceof CrousChannelListener) {
            format = PlaceholderAPI.setPlaceholders((Player) sender.getSender(), format);
        }
        return format;
    }

    @Override
    public Collection<ChannelListener> getListeners() {
        return new ArrayList<>(listeners);
    }

    public void drop() {
        // Each listener is sent to the global channel. A listener lacking that channel's
        // permission stays where it is. A copy is walked, as each move removes the listener here.
        getListeners().forEach(listener -> listener.moveChannel(CrousChat.getGlobalChannel()));
        // Only a non-empty permission registered with the plugin manager is removed, because
        // getRequiresPermission returns null otherwise.
        if (getRequiresPermission() != null) Bukkit.getPluginManager().removePermission(getRequiresPermission());
    }

}
