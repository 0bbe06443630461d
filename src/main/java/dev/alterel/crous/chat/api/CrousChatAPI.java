package dev.alterel.crous.chat.api;

import dev.alterel.crous.chat.api.channel.ChannelManager;

public class CrousChatAPI {

    /**
     * Stays null until the first non-null manager is set, and readers before that get null.
     */
    private static ChannelManager channelManager = null;

    /**
     * Set the channel manager of the {@link CrousChatAPI} class.<br>
     * Null is ignored, and the channel manager will not change once it has been set.
     *
     * @param channelManager Channel Manager (custom).
     */
    public static void setChannelManager(ChannelManager channelManager) {
        if (channelManager == null) return;
        if (CrousChatAPI.channelManager != null) return;
        // The first non-null value wins. Later calls are ignored, so the manager cannot be swapped
        // afterwards.
        CrousChatAPI.channelManager = channelManager;
    }

    /**
     * Get the channel manager.
     *
     * @return Channel Manager.
     */
    public static ChannelManager getChannelManager() {
        return channelManager;
    }

}
