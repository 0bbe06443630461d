/*
 * PlaceholderAPI expansion with the identifier crouschat. It answers channel_name and
 * channel_displayname, matched without regard to case, from the channel the player is currently
 * in, found through the manager held by CrousChatAPI.
 */
package dev.alterel.crous.chat;

import dev.alterel.crous.chat.api.CrousChatAPI;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public class CrousChatPlaceholder extends PlaceholderExpansion {

    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        // A null player or any other identifier gives null. With CrousChannelManager, the
        // getListener lookup creates the player's listener on first request.
        if (player == null) return null;
        if (identifier.equalsIgnoreCase("channel_name")) {
            return CrousChatAPI.getChannelManager().getListener(player).getChatting().getName();
        }
        if (identifier.equalsIgnoreCase("channel_displayname")) {
            return CrousChatAPI.getChannelManager().getListener(player).getChatting().getDisplayName();
        }
        return null;
    }

    @Override
    public String getRequiredPlugin() {
        return "CrousChat";
    }

    @Override
    public String getIdentifier() {
        return "crouschat";
    }

    @Override
    public String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public String getVersion() {
        return "1.0.0";
    }

}
