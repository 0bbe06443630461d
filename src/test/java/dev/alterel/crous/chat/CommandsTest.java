/*
 * Drives CrousChat's commands on one shared server, where Alice is op and Bob is not. It covers
 * say and the msg, tell and w whispers, including minecraft: labels and @a selectors; crous-chat
 * reload and test; the permission checks; and blocked words inside commands. Before each test the
 * config is reset to the defaults the plugin wrote, which reloads it and clears every received
 * line.
 */
package dev.alterel.crous.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir
    static Path folder;
    static TestServer test;
    static CraftServer server;
    static CommandSender console;
    static Player alice;
    static Player bob;

    @BeforeAll
    static void boot() throws Exception {
        test = new TestServer(folder);
        server = test.server;
        console = server.getConsoleSender();
        alice = test.join("Alice", true);
        bob = test.join("Bob", false);
    }

    @BeforeEach
    void defaults() throws Exception {
        test.configure("");
    }

    @Test
    void sayBroadcastsInTheSayFormat() throws Exception {
        // %sender% gives the sender's name, and for a player %player_displayname% resolves as
        // well.
        test.configure("say-format: '[%sender%|%player_displayname%] %message%'");
        server.chat(alice, "/say hi");
        test.assertEveryoneGot("[Alice|Alice] hi");
        test.clear();
        // From the console %sender% is Server and %player_displayname% stays unresolved, and @a
        // becomes "Alice, Bob".
        server.dispatchCommand(console, "minecraft:say hi @a!");
        test.assertEveryoneGot("[Server|%player_displayname%] hi Alice, Bob!");
    }

    @Test
    void msgWhispersToEachTarget() {
        server.chat(alice, "/msg Bob hi");
        // The target sees the in-format line and the sender the out-format line, both in §7§o
        // under the defaults.
        assertEquals(List.of("§7§oAlice whispers to you: hi"), bob.getReceived());
        assertEquals(List.of("§7§oYou whisper to Bob: hi"), alice.getReceived());
        test.clear();
        // @a includes Bob himself, so he gets an out line for each target and then the in line
        // from his own whisper.
        server.chat(bob, "/minecraft:w @a hey");
        assertEquals(List.of("§7§oBob whispers to you: hey"), alice.getReceived());
        assertEquals(List.of("§7§oYou whisper to Alice: hey", "§7§oYou whisper to Bob: hey", "§7§oBob whispers to you: hey"), bob.getReceived());
        test.clear();
        server.chat(bob, "/tell Nobody hi");
        // An unknown target gives the untranslated vanilla message key in red.
        assertEquals(List.of("§cargument.entity.notfound.player"), bob.getReceived());
    }

    @Test
    void msgConsole() {
        // "console" names the console as target, and it receives the in line just as a player
        // would.
        server.chat(bob, "/msg console hi");
        assertEquals(List.of("§7§oBob whispers to you: hi"), console.getReceived());
        assertEquals(List.of("§7§oYou whisper to Bob: hi"), bob.getReceived());
    }

    @Test
    void reloadAppliesTheEditedConfig() throws Exception {
        // write changes config.yml without reloading, so only the reload command can make the new
        // values take effect.
        test.write("format: '&e%player_name%> %message%'\nblock-mode: replace\nblocks: [bad]");
        server.dispatchCommand(console, "crous-chat reload");
        assertEquals(List.of("§aReloaded CrousChat configuration"), console.getReceived());
        test.clear();
        server.chat(bob, "so bad");
        test.assertEveryoneGot("§eBob> so ***");
    }

    @Test
    void testSaysTestAsTheServer() {
        // The crous: namespaced label works too, and test broadcasts "[Server] test" to everyone.
        server.chat(alice, "/crous:crouschat test");
        test.assertEveryoneGot("[Server] test");
    }

    @Test
    void sayAndCrousChatNeedOpAndPermission() {
        // Bob is not op, so both commands are hidden from him and fail as unknown, echoing the
        // full typed line.
        server.chat(bob, "/say hi");
        server.chat(bob, "/crouschat reload");
        assertEquals(List.of("§cUnknown or incomplete command: say hi", "§cUnknown or incomplete command: crouschat reload"), bob.getReceived());
        assertTrue(alice.getReceived().isEmpty());

        // A FALSE default takes the permission from op Alice too. It is set back to OP at once
        // because the server is shared with the later tests.
        server.getPluginManager().addPermission(new Permission("crouschat.command.crouschat", PermissionDefault.FALSE));
        server.chat(alice, "/crous-chat reload");
        server.getPluginManager().addPermission(new Permission("crouschat.command.crouschat", PermissionDefault.OP));
        assertEquals(List.of("§cUnknown or incomplete command: crous-chat reload"), alice.getReceived());
    }

    @Test
    void blockedWordsInCommands() throws Exception {
        test.configure("blocks: [bad]");
        // say and msg are checked for blocked words too, and the suggestion holds the whole
        // command with its slash.
        for (String command : List.of("say so bad", "msg Bob so bad")) {
            server.chat(alice, "/" + command);
            assertEquals(List.of("§cThere are some words that are blocked in your sentence!",
                    "§bClick here to edit! <SUGGEST_COMMAND: /" + command + ">"), alice.getReceived());
            assertTrue(bob.getReceived().isEmpty());
            alice.getReceived().clear();
        }
        test.configure("block-mode: replace\nblocks: [bad]");
        // Replace mode masks BAD whatever its case, and masks the bad inside badly, which becomes
        // ***ly.
        server.chat(alice, "/say so BAD");
        server.chat(alice, "/msg Bob badly");
        assertEquals(List.of("[Alice] so ***", "§7§oAlice whispers to you: ***ly"), bob.getReceived());
    }
}
