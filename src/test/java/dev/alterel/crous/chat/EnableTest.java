/*
 * Checks plugin start-up in both cases. With PlaceholderAPI present, CrousChat rewrites config.yml
 * with every default key while keeping a value already there, registers the crous-chat command and
 * its OP permission, and adds its say and msg labels to both command dispatchers. Without it, the
 * plugin logs two records and disables itself, leaving no commands, permission or config file, and
 * chat keeps the server's plain form.
 */
package dev.alterel.crous.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.tree.CommandNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.minecraft.server.v1_16_R3.CommandDispatcher;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.command.VanillaCommandWrapper;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnableTest {

    /**
     * The vanilla labels CrousChat takes over, with and without the minecraft: namespace.
     */
    private static final List<String> FORKED = List.of("say", "minecraft:say", "msg", "tell", "w", "minecraft:msg", "minecraft:tell", "minecraft:w");

    @TempDir
    Path folder;

    /**
     * Collects the names of the root's direct children only, so nested argument nodes are not
     * listed.
     */
    private static List<String> labels(CommandDispatcher dispatcher) {
        return dispatcher.a().getRoot().getChildren().stream().map(CommandNode::getName).collect(Collectors.toList());
    }

    @Test
    void enablesWithPlaceholderAPIAndKeepsConfiguredValues() throws Exception {
        Path config = folder.resolve("plugins/CrousChat/config.yml");
        Files.createDirectories(config.getParent());
        // The file exists before the server boots, so start-up must merge into it rather than
        // create it.
        Files.writeString(config, "format: '[%player_name%] %message%'\n");
        CraftServer server = new CraftServer(folder.toFile(), true);

        String written = Files.readString(config);
        // The rewritten file starts with the gradient help comment and holds every listed key, so
        // start-up fills in keys that were missing.
        assertTrue(written.startsWith("# To use gradient color in chat: &{[color1]text[color2]}."), written);
        for (String key : List.of("chat-color", "gradient-color", "format", "tell-out-format", "tell-in-format", "say-format", "at-player-highlight", "block-mode")) {
            assertTrue(written.contains("\n" + key + ": "), key);
        }
        // The value that was already there survives the rewrite.
        assertTrue(written.contains("format: '[%player_name%] %message%'"), written);
        for (String label : List.of("crous-chat", "crouschat", "crous:crous-chat", "crous:crouschat")) {
            // Each label, plain and crous:-namespaced, is a VanillaCommandWrapper.
            assertTrue(server.getCommandMap().getCommand(label) instanceof VanillaCommandWrapper, label);
        }
        assertEquals(PermissionDefault.OP, server.getPluginManager().getPermission("crouschat.command.crouschat").getDefault());
        // Both the server's command dispatcher and vanillaCommandDispatcher must carry every
        // taken-over label.
        assertTrue(labels(server.getServer().getCommandDispatcher()).containsAll(FORKED));
        assertTrue(labels(server.getServer().vanillaCommandDispatcher).containsAll(FORKED));

        Player alice = server.join("Alice", false);
        server.chat(alice, "hello");
        // Chat follows the configured format rather than the server's <Alice> form.
        assertEquals(List.of("[Alice] hello"), alice.getReceived());
    }

    @Test
    void disablesItselfWithoutPlaceholderAPI() throws Exception {
        List<LogRecord> warnings = new ArrayList<>();
        Logger logger = Logger.getLogger("CrousChat");
        // Collects every record logged to the CrousChat logger while the server boots.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        // false boots without PlaceholderAPI.
        CraftServer server = new CraftServer(folder.toFile(), false);
        // The handler is removed so that it stops collecting records from anything logged later.
        logger.removeHandler(handler);

        // Only the number of records is checked, not their text.
        assertEquals(2, warnings.size());
        assertFalse(server.getPluginManager().isPluginEnabled("CrousChat"));
        assertNull(server.getCommandMap().getCommand("crous-chat"));
        assertNull(server.getPluginManager().getPermission("crouschat.command.crouschat"));
        // The dispatcher has no labels at all, so nothing was added to it.
        assertTrue(labels(server.getServer().getCommandDispatcher()).isEmpty());
        // A disabled plugin writes no config.yml.
        assertFalse(new File(folder.toFile(), "plugins/CrousChat/config.yml").exists());
        Player alice = server.join("Alice", false);
        server.chat(alice, "hello");
        // Chat falls back to the server's own <name> form.
        assertEquals(List.of("<Alice> hello"), alice.getReceived());
    }
}
