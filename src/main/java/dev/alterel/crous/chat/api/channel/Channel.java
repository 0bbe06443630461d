package dev.alterel.crous.chat.api.channel;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ChannelManager.getChannel matches these names with equals, so they are case-sensitive.
 */
public interface Channel {

    /**
     * Get channel name.
     * @return Channel Name.
     */
    @NotNull String getName();

    /**
     * Get channel display name.
     * @return Channel display name.
     */
    String getDisplayName();

    /**
     * Get permission of the channel required, if the channel does not require permissions, return null.
     * @return Channel Required permission.
     */
    @Nullable String getRequiresPermission();

    /**
     * Add listener to channel, make sure use {@link dev.alterel.crous.chat.api.channel.ChannelListener#moveChannel(Channel)}.
     * @param listener Channel Listener.
     */
    void addListener(ChannelListener listener);

    /**
     * Get channel's chat format, if none return default format.
     *
     * @return Channel's chat format.
     */
    @NotNull
    String getFormat();

    /**
     * Get channel's aliases.
     *
     * @return Channel's aliases.
     */
    List<String> getAliases();

    /**
     * Sends message from sender into this channel. ChannelListener.chat routes player chat here.
     */
    void sendMessage(@NotNull ChannelListener sender, @NotNull String message);

    /**
     * Get channel listeners.
     *
     * @return Channel listeners.
     */
    Collection<ChannelListener> getListeners();

}
