package dev.alterel.crous.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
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

    /** Each online player and the console received this line alone. */
    void assertEveryoneGot(String line) {
        server.getOnlinePlayers().forEach(player -> assertEquals(List.of(line), player.getReceived(), player.getName()));
        assertEquals(List.of(line), server.getConsoleSender().getReceived());
    }

    Player join(String name, boolean op) {
        return server.join(name, op);
    }
}
