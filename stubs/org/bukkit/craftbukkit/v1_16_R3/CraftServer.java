// Stand-in for CraftBukkit 1.16 R3's CraftServer, the host: it loads and enables the plug-in that
// plugin.yml names, joins players and lets them quit, and routes their chat and everyone's commands.
package org.bukkit.craftbukkit.v1_16_R3;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_16_R3.CommandListenerWrapper;
import net.minecraft.server.v1_16_R3.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class CraftServer implements Server {

    private final MinecraftServer server = new MinecraftServer();
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender("CONSOLE");
    private final Map<String, Player> players = new LinkedHashMap<>();

    /**
     * Starts a server in the folder: enables the PlaceholderAPI stand-in when asked, then loads
     * the plug-in from plugin.yml's main into plugins/NAME, enables it and runs the scheduled tasks.
     */
    public CraftServer(File folder, boolean withPlaceholderAPI) throws IOException, ReflectiveOperationException {
        Bukkit.setServer(this);
        if (withPlaceholderAPI) pluginManager.enablePlugin(() -> "PlaceholderAPI");
        Map<String, Object> description;
        try (InputStream in = CraftServer.class.getResourceAsStream("/plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(folder, "plugins/" + name));
        pluginManager.enablePlugin(plugin);
        scheduler.runTasks();
    }

    public SimpleCommandMap getCommandMap() {
        return commandMap;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op);
        players.put(name.toLowerCase(), player);
        return player;
    }

    /** The player leaves: the quit event is called while the player is still online. */
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase());
    }

    /** A line that the player types: a command when it starts with /, else chat. */
    public void chat(Player player, String text) {
        if (text.startsWith("/")) {
            dispatchCommand(player, text.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) broadcastMessage("<" + player.getDisplayName() + "> " + event.getMessage());
    }

    /** A label in the command map runs that command; any other line runs through the Minecraft dispatcher. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        Command command = commandMap.getCommand(words[0]);
        if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return server.getCommandDispatcher().a(new CommandListenerWrapper(sender), commandLine) > 0;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public int broadcastMessage(String message) {
        players.values().forEach(player -> player.sendMessage(message));
        console.sendMessage(message);
        return players.size();
    }

    @Override
    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }
}
