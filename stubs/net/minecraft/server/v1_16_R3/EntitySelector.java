// Stand-in for Minecraft 1.16 R3's EntitySelector: the players that a typed selector names.
package net.minecraft.server.v1_16_R3;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class EntitySelector {

    private final String selector;

    public EntitySelector(String selector) {
        this.selector = selector;
    }

    /** The online players named, maybe none. */
    public List<EntityPlayer> d(CommandListenerWrapper source) {
        List<EntityPlayer> players = new ArrayList<>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (selector.equals("@a") || player.getName().equalsIgnoreCase(selector)) {
                players.add(new EntityPlayer(player));
            }
        }
        return players;
    }
}
