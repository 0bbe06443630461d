/*
 * Player-side channel membership. It holds the player and the channel they are in, starts at the
 * global channel, and sends chat through that channel's sendMessage, which for a CrousChannel
 * drops the message unless this listener is in its list.
 */
package dev.alterel.crous.chat.channel;

import dev.alterel.crous.chat.CrousChat;
import dev.alterel.crous.chat.api.channel.Channel;
import dev.alterel.crous.chat.api.channel.ChannelListener;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class CrousChannelListener implements ChannelListener {

    private final Player player;
    private Channel chatting;

    public CrousChannelListener(Player player) {
        this.player = player;
        // Only the field is set; no channel's addListener is called here.
        this.chatting = CrousChat.getGlobalChannel();
    }

    @Override
    public void chat(String message) {
        getChatting().sendMessage(this, message);
    }

    @Override
    public @NotNull String getName() {
        return player.getName();
    }

    @Override
    public @NotNull CommandSender getSender() {
        return player;
    }

    @Override
    public @NotNull Channel getChatting() {
        return chatting;
    }

    @Override
    public void moveChannel(@NotNull Channel channel) {
        if (channel == chatting) return;
        // Without a required permission anyone may move. A player lacking the permission is
        // silently left in the current channel.
        if (channel.getRequiresPermission() != null && !getSender().hasPermission(channel.getRequiresPermission())) return;
        // The old channel stops listing this listener.
        if (this.chatting instanceof CrousChannel) ((CrousChannel) this.chatting).removeListener(this);
        // Set before addListener, which accepts only a listener whose getChatting already returns
        // that channel.
        this.chatting = channel;
        this.chatting.addListener(this);
    }

}
