// Stand-in for the Bukkit API's Server: what the stand-in server offers through Bukkit.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<Player> getOnlinePlayers();

    CommandSender getConsoleSender();

    /** Sends the message to every online player and the console; gives the number of players. */
    int broadcastMessage(String message);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    Player getPlayer(String name);

    Player getPlayer(UUID id);
}
