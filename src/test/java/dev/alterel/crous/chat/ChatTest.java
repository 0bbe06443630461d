/*
 * Sends chat through CrousChat on one server shared by three non-op players, and checks what each
 * player and the console receive. Each test sets its keys with TestServer.configure, which
 * rewrites config.yml over the defaults, reloads the plugin and clears received lines, so a test
 * sees only its own keys. It covers the format, blocked words in cancel and replace modes,
 * replacements, & colours, gradients, @mentions, channel placeholders and a few helpers.
 */
package dev.alterel.crous.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alterel.crous.chat.api.GradientColor;
import dev.alterel.crous.chat.api.UnsupportCommand;

import java.awt.Color;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatTest {

    @TempDir
    static Path folder;
    static TestServer test;
    static CraftServer server;
    static Player alice;
    static Player bob;
    static Player carl;

    @BeforeAll
    static void boot() throws Exception {
        test = new TestServer(folder);
        server = test.server;
        alice = test.join("Alice", false);
        bob = test.join("Bob", false);
        carl = test.join("Carl", false);
    }

    @Test
    void chatReachesEveryoneInTheFormat() throws IOException {
        // %player_displayname% gives the name, and &a in the format becomes §a.
        test.configure("format: '&a<%player_displayname%> %message%'");
        server.chat(alice, "hello");
        test.assertEveryoneGot("§a<Alice> hello");
    }

    @Test
    void blockedWordCancelsTheMessage() throws IOException {
        test.configure("blocks: [bad, '[x]']");
        for (String message : List.of("so bad day", "I said [x] now")) {
            server.chat(alice, message);
            // With no block-mode set the message is cancelled: the sender gets a warning and a
            // clickable line that suggests the original text, and nobody else gets anything.
            assertEquals(List.of("§cThere are some words that are blocked in your sentence!",
                    "§bClick here to edit! <SUGGEST_COMMAND: " + message + ">"), alice.getReceived());
            assertTrue(bob.getReceived().isEmpty());
            alice.getReceived().clear();
        }
        // A blocked word inside a longer word is not a hit.
        server.chat(alice, "badly");
        assertEquals(List.of("<Alice> badly"), bob.getReceived());
    }

    @Test
    void blockedWordIsMaskedInReplaceMode() throws IOException {
        test.configure("block-mode: replace\nblocks: [bad, '[x]']");
        server.chat(alice, "so bad [x] now");
        // Replace mode lets the message through with each blocked word masked. Both words are
        // three characters long here, so each becomes ***.
        test.assertEveryoneGot("<Alice> so *** *** now");
    }

    @Test
    void replacesThenChatColour() throws IOException {
        test.configure("chat-color: true\nreplaces:\n  smile:\n    key: ':)'\n    value: '&e☺'\n");
        // The :) replacement runs before colour translation, so its &e becomes §e along with the
        // typed &c.
        server.chat(alice, "&chi :)");
        test.assertEveryoneGot("<Alice> §chi §e☺");
    }

    @Test
    void gradientFollowsGradientColorAlone() throws IOException {
        test.configure("gradient-color: true");
        // Only the &{...} block is converted: h gets ff0000 and i gets 00ff00, since two
        // characters take just the end colours, then §r follows. The plain &c stays as typed
        // because chat-color is off.
        server.chat(alice, "&{[ff0000]hi[00ff00]} &c");
        test.assertEveryoneGot("<Alice> §x§f§f§0§0§0§0h§x§0§0§f§f§0§0i§r &c");
    }

    @Test
    void mentionHighlightsAndSoundsForTheNamedPlayer() throws IOException {
        test.configure("at-player-highlight: true");
        // Only the named player gets the gold highlight and a sound line. Carl and the console see
        // the plain text.
        server.chat(alice, "hi @Bob there");
        assertEquals(List.of("<Alice> hi §6@Bob §rthere", "sound ENTITY_CHICKEN_EGG"), bob.getReceived());
        assertEquals(List.of("<Alice> hi @Bob there"), carl.getReceived());
        assertEquals(List.of("<Alice> hi @Bob there"), server.getConsoleSender().getReceived());

        carl.getReceived().clear();
        // @Everyone highlights and sounds for the other players, as Carl shows.
        server.chat(alice, "@Everyone look");
        assertEquals(List.of("<Alice> §6@Everyone §rlook", "sound ENTITY_CHICKEN_EGG"), carl.getReceived());
    }

    @Test
    void channelPlaceholdersResolveForTheSender() throws IOException {
        // Only the channel placeholders resolve, to global and Global; an unknown crouschat
        // placeholder stays as typed.
        test.configure("format: '%crouschat_channel_name%/%crouschat_channel_displayname%/%crouschat_other% %player_name%: %message%'");
        server.chat(alice, "hi");
        test.assertEveryoneGot("global/Global/%crouschat_other% Alice: hi");
    }

    @Test
    void colourHelpers() {
        // Three characters from RED to BLUE give steps = 2, so b gets round(255 - 255 * 1/2) =
        // round(127.5) = 128 = 0x80 for red and round(127.5) = 0x80 for blue, hence
        // §x§8§0§0§0§8§0.
        assertEquals("§x§f§f§0§0§0§0a§x§8§0§0§0§8§0b§x§0§0§0§0§f§fc", new GradientColor(Color.RED, Color.BLUE).applyColor("abc"));
        // &a becomes §a, &g becomes a hex colour code, and &z, which is no code, stays as typed.
        assertEquals("§a§x§d§d§d§6§0§5x&z", CrousChat.processChatColor("&a&gx&z"));
        // A single code in brackets names an end colour: [c] gives ChatColor.RED's colour and [9]
        // gives BLUE's, and §r closes the block.
        assertEquals("<" + new GradientColor(ChatColor.RED.getColor(), ChatColor.BLUE.getColor()).applyColor("ab") + "§r>",
                CrousChat.processGradientColor("<&{[c]ab[9]}>"));
        // Colour codes in brackets are matched regardless of case.
        assertEquals(CrousChat.processGradientColor("<&{[c]ab[9]}>"), CrousChat.processGradientColor("<&{[C]ab[9]}>"));
        // A format code or x has no colour, so its block stays as typed.
        assertEquals("&{[l]ab[c]}", CrousChat.processGradientColor("&{[l]ab[c]}"));
        assertEquals("&{[c]ab[X]}", CrousChat.processGradientColor("&{[c]ab[X]}"));
    }

    @Test
    void multiplyAndUnsupportCommand() {
        assertEquals("ababab", CrousChat.multiply("ab", 3));
        assertEquals("", CrousChat.multiply("ab", 0));
        // A negative count repeats the reversed text, so -2 gives baba.
        assertEquals("baba", CrousChat.multiply("ab", -2));
        Player dave = new Player("Dave", false);
        // Running it sends the sender a red message that the command is unsupported.
        new UnsupportCommand("x").execute(dave, "x", new String[0]);
        assertEquals(List.of("§cUnsupport command"), dave.getReceived());
    }
}
