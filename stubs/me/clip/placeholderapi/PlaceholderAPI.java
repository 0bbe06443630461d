// Stand-in for PlaceholderAPI: fills each %identifier_params% from the expansion registered under
// that identifier, or from the player expansion (player_name, player_displayname) that a server
// installs; an unknown one stays as typed.
package me.clip.placeholderapi;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new HashMap<>();

    private PlaceholderAPI() {
    }

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        EXPANSIONS.put(expansion.getIdentifier().toLowerCase(), expansion);
        return true;
    }

    public static String setPlaceholders(Player player, String text) {
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = request(player, matcher.group(1).toLowerCase(), matcher.group(2));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String request(Player player, String identifier, String params) {
        // These two placeholders answer even when no expansion is registered, whereas the real
        // PlaceholderAPI fills them only once the Player expansion is installed.
        if (identifier.equals("player")) {
            if (params.equalsIgnoreCase("name")) return player.getName();
            return params.equalsIgnoreCase("displayname") ? player.getDisplayName() : null;
        }
        PlaceholderExpansion expansion = EXPANSIONS.get(identifier);
        return expansion != null ? expansion.onPlaceholderRequest(player, params) : null;
    }
}
