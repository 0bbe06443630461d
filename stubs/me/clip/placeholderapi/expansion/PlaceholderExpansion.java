// Stand-in for PlaceholderAPI's PlaceholderExpansion: the placeholders under one identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** The plug-in that must be enabled for the expansion to register, or null for none. */
    public String getRequiredPlugin() {
        return null;
    }

    public String onPlaceholderRequest(Player player, String params) {
        return null;
    }

    public boolean register() {
        String required = getRequiredPlugin();
        if (required != null && !Bukkit.getPluginManager().isPluginEnabled(required)) return false;
        return PlaceholderAPI.registerExpansion(this);
    }
}
