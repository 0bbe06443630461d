package dev.alterel.crous.chat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in server with CrousChat enabled in a folder, and its config.yml.
 */
final class TestServer {

    final CraftServer server;
    private final Path configFile;
    private final String defaults;

    TestServer(Path folder) throws Exception {
        server = new CraftServer(folder.toFile(), true);
        configFile = folder.resolve("plugins/CrousChat/config.yml");
        defaults = Files.readString(configFile);
    }

    /** Writes config.yml: the defaults that the plug-in wrote, with the given keys over them. */
    void write(String yaml) throws IOException {
        Map<String, Object> config = new Yaml().load(defaults);
        Map<String, Object> given = new Yaml().load(yaml);
        if (given != null) config.putAll(given);
        Files.writeString(configFile, new Yaml().dump(config));
    }

    /** Writes config.yml, reloads it and forgets what everyone has received. */
    void configure(String yaml) throws IOException {
        write(yaml);
        CrousChat.getInstance().reload();
        clear();
    }

    void clear() {
        server.getOnlinePlayers().forEach(player -> player.getReceived().clear());
        server.getConsoleSender().getReceived().clear();
    }

    Player join(String name, boolean op) {
        return server.join(name, op);
    }
}
