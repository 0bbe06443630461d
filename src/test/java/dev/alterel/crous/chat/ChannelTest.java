/*
 * Exercises CrousChat's channel manager on a CraftServer booted in a temporary folder. It covers
 * listener lookup by player, name and UUID; custom channels set through reloadChannels; chat
 * routed to a channel's listeners and the console; leaving on drop and quit; and the permission
 * check on moving. Each test boots its own server in its own folder.
 */
package dev.alterel.crous.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.alterel.crous.chat.api.CrousChatAPI;
import dev.alterel.crous.chat.api.channel.ChannelListener;
import dev.alterel.crous.chat.channel.CrousChannel;
import dev.alterel.crous.chat.channel.CrousChannelManager;
import dev.alterel.crous.chat.channel.GlobalChannel;

import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChannelTest {

    @TempDir
    Path folder;

    @Test
    void customChannelCarriesItsListenersChat() throws Exception {
        // true boots with PlaceholderAPI present, which CrousChat needs in order to enable (see
        // EnableTest, where false leaves it disabled).
        CraftServer server = new CraftServer(folder.toFile(), true);
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        CrousChannelManager manager = (CrousChannelManager) CrousChatAPI.getChannelManager();
        ChannelListener listener = manager.getListener(alice);
        // There is one listener per player, so a lookup by player, by name and by UUID must each
        // return the same object.
        assertSame(listener, manager.getListener("Alice"));
        assertSame(listener, manager.getListener(alice.getUniqueId()));
        // A player who has just joined starts in the global channel.
        assertSame(CrousChat.getGlobalChannel(), listener.getChatting());

        CrousChannel team = new CrousChannel("team", null);
        // The expected line below shows &b turned into §b and both placeholders filled from the
        // sender and the typed text.
        team.setFormat("&b[Team] %player_name%: %message%");
        CrousChannel staff = new CrousChannel("staff", null);
        // reloadChannels installs the given set, and getChannel finds a channel by the name given
        // to its constructor.
        manager.reloadChannels(List.of(team, staff));
        assertSame(team, manager.getChannel("team"));
        listener.moveChannel(team);
        server.chat(alice, "psst");
        // Only listeners of team and the console get the line. Bob is still in global, so he
        // receives nothing.
        assertEquals(List.of("§b[Team] Alice: psst"), alice.getReceived());
        assertEquals(List.of("§b[Team] Alice: psst"), server.getConsoleSender().getReceived());
        assertTrue(bob.getReceived().isEmpty());

        // Moving on leaves the old channel, so dropping that one keeps the listener where it is.
        listener.moveChannel(staff);
        team.drop();
        assertTrue(team.getListeners().isEmpty());
        assertSame(staff, listener.getChatting());
        // Quitting leaves the channel and forgets the listener.
        server.quit(alice);
        assertTrue(staff.getListeners().isEmpty());
        assertNotSame(listener, manager.getListener(alice));

        ((GlobalChannel) CrousChat.getGlobalChannel()).setDisplayName("World");
        // Clearing the custom channels leaves the global channel out of getChannels, yet the
        // placeholders still resolve to global and the display name set just above.
        manager.reloadChannels(List.of());
        assertTrue(manager.getChannels().isEmpty());
        assertEquals("global World", PlaceholderAPI.setPlaceholders(alice, "%crouschat_channel_name% %crouschat_channel_displayname%"));

        // The console listener's chat reaches global with a [Server] prefix. Bob never left
        // global, so it is his first line.
        manager.getConsoleListener().chat("hi");
        assertEquals("[Server] hi", bob.getReceived().get(0));
    }

    @Test
    void moveChannelNeedsTheChannelsPermission() throws Exception {
        CraftServer server = new CraftServer(folder.toFile(), true);
        Player bob = server.join("Bob", false);
        // With PermissionDefault.OP only ops hold the permission, and Bob joined as non-op.
        server.getPluginManager().addPermission(new Permission("crouschat.channel.staff", PermissionDefault.OP));
        CrousChannel staff = new CrousChannel("staff", "crouschat.channel.staff");
        ((CrousChannelManager) CrousChatAPI.getChannelManager()).reloadChannels(List.of(staff));
        ChannelListener listener = CrousChatAPI.getChannelManager().getListener(bob);
        // The move is refused for lack of the permission, so Bob stays where he was.
        listener.moveChannel(staff);
        assertSame(CrousChat.getGlobalChannel(), listener.getChatting());
        // Only a listener of the channel may post to it.
        staff.sendMessage(listener, "hi");
        assertTrue(server.getConsoleSender().getReceived().isEmpty());

        // Alice joins as op and so holds the OP-default permission.
        Player alice = server.join("Alice", true);
        CrousChatAPI.getChannelManager().getListener(alice).moveChannel(staff);
        assertSame(staff, CrousChatAPI.getChannelManager().getListener(alice).getChatting());
        ((CrousChannelManager) CrousChatAPI.getChannelManager()).reloadChannels(List.of());
        // Dropping staff in a reload unregisters its permission and sends its listener back to
        // global.
        assertNull(server.getPluginManager().getPermission("crouschat.channel.staff"));
        assertSame(CrousChat.getGlobalChannel(), CrousChatAPI.getChannelManager().getListener(alice).getChatting());
    }
}
