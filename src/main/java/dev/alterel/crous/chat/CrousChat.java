/*
 * Bukkit plugin main class that takes over player chat and replaces the server's say and
 * msg/tell/w commands with Brigadier nodes that apply one shared set of settings: message formats,
 * blocked words, literal replacements, colour codes and @-mention highlighting. On enable it
 * checks for PlaceholderAPI, installs the channel manager, loads config.yml and registers itself
 * as a listener. It then uses reflection to register a crous-chat command on the server's command
 * map. A delayed sync task then rewires the server's command dispatchers. Chat events are
 * cancelled and handed to the sender's ChannelListener, while the static command lambdas read the
 * instance fields through getInstance(), so changes made by reload() apply to the next command
 * without re-registering anything.
 */
package dev.alterel.crous.chat;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import dev.alterel.crous.chat.api.CrousChatAPI;
import dev.alterel.crous.chat.api.GradientColor;
import dev.alterel.crous.chat.api.channel.Channel;
import dev.alterel.crous.chat.api.channel.ChannelListener;
import dev.alterel.crous.chat.channel.CrousChannelManager;
import dev.alterel.crous.chat.channel.GlobalChannel;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class CrousChat extends JavaPlugin implements Listener {

    /**
     * Characters that checkSingle accepts as one-character colour codes, in both cases; filled
     * once by the static block below.
     */
    private final static List<Character> ALL_CODES = new ArrayList<>();
    /**
     * Hex digits in both cases; checkHex requires every character of a six-digit colour to be in
     * this list.
     */
    private final static List<Character> HEX_CODES = Arrays.asList('0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f','A','B','C','D','E','F');
    /**
     * Location of config.yml inside the data folder, set by reload().
     */
    private File configFile;
    /**
     * Server command map obtained by reflection in onEnable; getKnownCommands and setKnownCommands
     * read or write its knownCommands field, so it must be set before the delayed task in onEnable
     * runs.
     */
    private CommandMap commandMap;

    private boolean usingChatColor = false;
    private boolean usingGradientColor = false;
    /**
     * Declared defaults for the formats; reload() writes the current values into the config for
     * any missing key, then overwrites these fields with the config values. %message% and %sender%
     * are replaced when a message is sent, and PlaceholderAPI fills the rest.
     */
    private String format = "<%player_displayname%> %message%";
    private String format_out = "&7&oYou whisper to %player_displayname%: %message%";
    private String format_in = "&7&o%sender% whispers to you: %message%";
    private String format_say = "[%sender%] %message%";
    private boolean at_player_highlight = false;
    /**
     * CANCEL unless the block-mode key in the config reads replace, in any case.
     */
    private BlockMode block_mode = BlockMode.CANCEL;

    /**
     * Literal substitutions from the replaces section, applied with String.replace in the map's
     * iteration order after blocked words are handled.
     */
    private final Map<String, String> replaces = new HashMap<>();
    /**
     * Blocked words, matched case-insensitively as substrings; what happens on a match depends on
     * block_mode.
     */
    private final List<String> blocks = new ArrayList<>();

    /**
     * Returned by getGlobalChannel for the rest of the plugin.
     */
    private final Channel globalChannel = new GlobalChannel();
    private final List<Channel> channels = new ArrayList<>();

    static {
        // Same character set that processChatColor converts, so a code is accepted in a gradient
        // only if it is also converted as a plain code.
        for (char c : "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".toCharArray()) {
            ALL_CODES.add(c);
        }
    }

    /**
     * CANCEL rejects the whole message and offers the sender a clickable edit prompt; REPLACE
     * masks each match with as many asterisks as the blocked word has characters.
     */
    public enum BlockMode {
        CANCEL, REPLACE
    }

    /**
     * LOWEST priority makes this handler run before others; it backs off if an earlier handler
     * already cancelled the event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        if (event.isCancelled()) return;
        // Cancelling stops Bukkit's own broadcast, so the message is delivered only through the
        // player's ChannelListener; this event can fire off the main thread.
        event.setCancelled(true);
        String message = event.getMessage();
        // Requires the channel manager installed in onEnable; the listener decides which channel
        // and recipients get the text.
        ChannelListener listener = CrousChatAPI.getChannelManager().getListener(event.getPlayer());
        listener.chat(message);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Only CrousChannelManager exposes removeListener; if another manager was set through the
        // API, quitting players are not passed on to it.
        if (CrousChatAPI.getChannelManager() instanceof CrousChannelManager) {
            ((CrousChannelManager) CrousChatAPI.getChannelManager()).removeListener(event.getPlayer());
        }
    }

    @Override
    public void onEnable() {
        // Without PlaceholderAPI the plugin disables itself and returns before any listener or
        // command is registered, because every format goes through PlaceholderAPI.setPlaceholders.
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            getLogger().warning("** This plugin requires PlaceholderAPI to run **");
            getLogger().warning("** To download PlaceholderAPI: https://www.spigotmc.org/resources/6245/ **");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        new CrousChatPlaceholder().register();
        // The manager must be in place before reload and before events are registered, since
        // onChat and the test subcommand call CrousChatAPI.getChannelManager().
        CrousChatAPI.setChannelManager(new CrousChannelManager());
        // Loads the settings before the chat listener is registered, so the first event already
        // sees the configured values.
        reload();

        Bukkit.getPluginManager().registerEvents(this, this);

        // The permission is added only when absent, because Bukkit refuses to add a permission
        // name that is already defined, as can happen when the plugin is enabled again.
        if (Bukkit.getPluginManager().getPermission("crouschat.command.crouschat") == null) {
            Bukkit.getPluginManager().addPermission(new Permission("crouschat.command.crouschat", PermissionDefault.OP));
        }

        // Calls CraftServer.getCommandMap reflectively; requireNonNull fails enable right away if
        // the method cannot be found.
        commandMap = (CommandMap) Ref.invoke(Bukkit.getServer(),
                Objects.requireNonNull(Ref.getMethod(Ref.getObcClass("CraftServer"),"getCommandMap")));
        CommandNode<Object> commandCrousChat = crousChatCommand("crous-chat");
        // The wrapper starts with a null dispatcher; the delayed task below points it at the
        // server's dispatcher once that exists.
        Command crousChatCommand = createVanillaWrapper(null, commandCrousChat);
        crousChatCommand.setAliases(Collections.singletonList("crouschat"));
        // Registering with the fallback prefix crous puts four keys in the known commands:
        // crous-chat, crouschat, crous:crous-chat and crous:crouschat, which are exactly the keys
        // the delayed task looks up.
        commandMap.register("crous", crousChatCommand);
        // Once the server is running, rebind the plugin command wrappers and replace the vanilla msg/say commands
        Bukkit.getScheduler().scheduleSyncDelayedTask(this, () -> {
            CommandDispatcher<Object> bukkitDispatcher = nmsToMojang(getBukkitCommandDispatcher());
            // If the Brigadier dispatcher cannot be obtained, nothing is rewired and the vanilla
            // say and msg commands stay in place.
            if (bukkitDispatcher == null) return;
            Map<String, Command> knownCommands = getKnownCommands();
            Command crous_chat = knownCommands.get("crous-chat");
            // Only a command of the VanillaCommandWrapper class is rewired, since setDispatcher
            // writes a field declared on that class.
            if (Ref.getObcClass("command.VanillaCommandWrapper").isAssignableFrom(crous_chat.getClass())) {
                bukkitDispatcher.getRoot().removeCommand("crous-chat");
                setDispatcher(crous_chat, getBukkitCommandDispatcher());
                bukkitDispatcher.getRoot().addChild(crousChatCommand("crous-chat"));
            }
            // Same steps for the alias.
            Command crouschat = knownCommands.get("crouschat");
            if (Ref.getObcClass("command.VanillaCommandWrapper").isAssignableFrom(crouschat.getClass())) {
                bukkitDispatcher.getRoot().removeCommand("crouschat");
                setDispatcher(crouschat, getBukkitCommandDispatcher());
                bukkitDispatcher.getRoot().addChild(crousChatCommand("crouschat"));
            }
            // Same steps for the label with the crous prefix.
            Command crous_crous_chat = knownCommands.get("crous:crous-chat");
            if (Ref.getObcClass("command.VanillaCommandWrapper").isAssignableFrom(crous_crous_chat.getClass())) {
                bukkitDispatcher.getRoot().removeCommand("crous:crous-chat");
                setDispatcher(crous_crous_chat, getBukkitCommandDispatcher());
                bukkitDispatcher.getRoot().addChild(crousChatCommand("crous:crous-chat"));
            }
            // Same steps for the alias with the crous prefix.
            Command crous_crouschat = knownCommands.get("crous:crouschat");
            if (Ref.getObcClass("command.VanillaCommandWrapper").isAssignableFrom(crous_crouschat.getClass())) {
                bukkitDispatcher.getRoot().removeCommand("crous:crouschat");
                setDispatcher(crous_crouschat, getBukkitCommandDispatcher());
                bukkitDispatcher.getRoot().addChild(crousChatCommand("crous:crouschat"));
            }
            // The say and msg nodes are replaced in the Bukkit dispatcher and then in the vanilla
            // dispatcher, so the plugin versions run whichever dispatcher handles the command.
            forkedTellCommand(bukkitDispatcher.getRoot());
            forkedSayCommand(bukkitDispatcher.getRoot());
            // Second dispatcher read from the server's vanillaCommandDispatcher field; if it is
            // unavailable, only the Bukkit one has been changed.
            CommandDispatcher<Object> nmsDispatcher = nmsToMojang(getMinecraftCommandDispatcher());
            if (nmsDispatcher == null) return;
            forkedTellCommand(nmsDispatcher.getRoot());
            forkedSayCommand(nmsDispatcher.getRoot());
        });
    }

    public void reload() {
        // mkdirs creates the folder when it is missing; on an existing directory it changes
        // nothing.
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        } else if (!getDataFolder().isFile()) {
            getDataFolder().mkdirs();
        }
        configFile = new File(getDataFolder(), "config.yml");
        // An empty file is created so later reads and writes have a target; an IOException is
        // ignored, and saveConfig at the end writes the defaults anyway.
        if (!configFile.exists() || !configFile.isFile()) {
            try {
                configFile.createNewFile();
            } catch (IOException ignored) {}
        }
        reloadConfig(); // First reload from disk

        // Each missing key is seeded so the saved file lists every option, while existing values
        // are left alone. On the first load the fields hold their declared defaults; on later
        // reloads they hold the values from the previous load.
        if (!getConfig().contains("chat-color")) {
            getConfig().set("chat-color", false);
        }
        if (!getConfig().contains("gradient-color")) {
            getConfig().set("gradient-color", false);
        }
        if (!getConfig().contains("format")) {
            getConfig().set("format", format);
        }
        if (!getConfig().contains("tell-out-format")) {
            getConfig().set("tell-out-format", format_out);
        }
        if (!getConfig().contains("tell-in-format")) {
            getConfig().set("tell-in-format", format_in);
        }
        if (!getConfig().contains("say-format")) {
            getConfig().set("say-format", format_say);
        }
        if (!getConfig().contains("at-player-highlight")) {
            getConfig().set("at-player-highlight", at_player_highlight);
        }
        if (!getConfig().contains("block-mode")) {
            getConfig().set("block-mode", "cancel");
        }
        // copyHeader makes saveConfig write this header at the top of config.yml.
        getConfig().options()
                .header("To use gradient color in chat: &{[color1]text[color2]}. Gradient color only supports 1.16+")
                .copyHeader(true);

        // Read back with the same fallbacks as the seeded keys, so a key with the wrong type still
        // yields a usable value.
        usingChatColor = getConfig().getBoolean("chat-color", false);
        usingGradientColor = getConfig().getBoolean("gradient-color", false);
        format = getConfig().getString("format", "<%player_displayname%> %message%");
        format_out = getConfig().getString("tell-out-format", "&7&oYou whisper to %player_displayname%: %message%");
        format_in = getConfig().getString("tell-in-format", "&7&o%sender% whispers to you: %message%");
        format_say = getConfig().getString("say-format", "[%sender%] %message%");
        at_player_highlight = getConfig().getBoolean("at-player-highlight", false);
        // Only replace, in any case, selects REPLACE: Replace gives REPLACE, while mask or a blank
        // value gives CANCEL.
        String mode = getConfig().getString("block-mode", "cancel");
        if (Objects.requireNonNull(mode).equalsIgnoreCase("replace")) {
            block_mode = BlockMode.REPLACE;
        } else {
            block_mode = BlockMode.CANCEL;
        }

        // Cleared before refilling, so entries removed from the file also disappear on reload.
        replaces.clear();
        if (getConfig().contains("replaces")) {
            ConfigurationSection section = getConfig().getConfigurationSection("replaces");
            if (section != null) {
                // Each child section must hold both key and value, and its own name is ignored;
                // for example, a child named smile with key :) and value smile turns every :) into
                // smile. Later children with the same key overwrite earlier ones.
                for (String name : section.getKeys(false)) {
                    ConfigurationSection replace = section.getConfigurationSection(name);
                    if (replace == null) continue;
                    if (!replace.contains("key") || !replace.contains("value")) continue;
                    replaces.put(replace.getString("key"), replace.getString("value"));
                }
            }
        }

        blocks.clear();
        if (getConfig().contains("blocks")) {
            Object object = getConfig().get("blocks");
            // The blocks entry is used only when it is a YAML list; a single string or a section
            // leaves the list empty.
            if (object instanceof List) {
                blocks.addAll(getConfig().getStringList("blocks"));
            }
        }

        // Writes the seeded keys and the header to disk, then reads the file again so getConfig
        // matches what was saved.
        saveConfig();
        reloadConfig();
    }

    public static CrousChat getInstance() {
        // Returns the loaded plugin instance; the static command lambdas use it to read the
        // current settings.
        return CrousChat.getPlugin(CrousChat.class);
    }

    public static String processChatColor(String message) {
        // Each & followed by a code character becomes § plus the same character, and the case is
        // kept: &aHi &Lbold becomes §aHi §Lbold. Because x and the hex digits are included,
        // &x&f&f&0&0&0&0 turns into the § form of a hex colour.
        for (char c : "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".toCharArray()) {
            message = message.replace("&" + c, "§" + c);
        }
        if (Ref.getVersion() >= 13) {
            // On server versions 13 and up, &g expands to a fixed hex colour sequence.
            message = message.replace("&g", "§x§d§d§d§6§0§5");
        }
        return message;
    }

    /**
     * Rewrites each &{[from]text[to]} into text with a gradient from one colour to the other,
     * followed by §r. Each colour may be a single code, six hex digits, or # plus six hex digits.
     * Segments that do not parse are left in the message unchanged.
     */
    public static String processGradientColor(String message) {
        if (Ref.getVersion() < 13) return message;
        if (!message.contains("&{[")) return message;
        // Splitting on &{[ leaves one piece per gradient, with an empty piece before a leading
        // marker. Example: &{[ff0000]Hi[0000ff]}! gives an empty piece, which is skipped, and
        // ff0000]Hi[0000ff]}!.
        String[] subbed = message.split("&\\{\\[");
        for (String s : subbed) {
            String got = s;
            if (got.isEmpty()) continue;
            if (!got.contains("]}")) continue;
            // The text after the last ]} is cut off along with the ]} itself. For
            // ff0000]Hi[0000ff]}! the split yields ff0000]Hi[0000ff and !, so 1+2 characters are
            // removed, leaving ff0000]Hi[0000ff. When ]} ends the piece, String.split drops the
            // trailing empty part and the else branch removes just the two characters.
            String[] got_split_block_big = got.split("]}");
            if (got_split_block_big.length > 1) {
                got = got.substring(0, got.length() - (got_split_block_big[got_split_block_big.length - 1].length() + 2));
            } else {
                got = got.substring(0, got.length() - 2);
            }
            Color from;
            Color to;
            int start_length = 1;
            int end_length = 1;
            // start_length counts the start colour plus its closing ]: 1+1 for a single code, 1+6
            // for ff0000, 1+7 for #ff0000.
            if (got.split("]")[0].length() == 1) {
                start_length = start_length + 1;
                char c = got.split("]")[0].toCharArray()[0];
                // g maps to the same fixed colour that processChatColor uses for &g.
                if (c == 'g') {
                    from = ChatColor.of("#ddd605").getColor();
                } else if (checkSingle(c)) {
                    from = ChatColor.getByChar(Character.toLowerCase(c)).getColor();
                } else continue;
            } else if (got.split("]")[0].length() == 6) {
                start_length = start_length + 6;
                String hex = got.split("]")[0];
                if (checkHex(hex)) {
                    from = ChatColor.of("#" + hex).getColor();
                } else continue;
            } else if (got.split("]")[0].length() == 7) {
                start_length = start_length + 7;
                String hex = got.split("]")[0];
                if (checkHex(hex)) {
                    from = ChatColor.of(hex).getColor();
                } else continue;
            } else continue;
            // The end colour is whatever follows the last [, so for ff0000]Hi[0000ff it is 0000ff
            // and end_length becomes 7, counting the [.
            String[] split_end = got.split("\\[");
            String end_text_split = split_end[split_end.length - 1];
            if (end_text_split.length() == 1) {
                end_length = end_length + 1;
                char c = end_text_split.toCharArray()[0];
                if (c == 'g') {
                    to = ChatColor.of("#ddd605").getColor();
                } else if (checkSingle(c)) {
                    to = ChatColor.getByChar(Character.toLowerCase(c)).getColor();
                } else continue;
            } else if (end_text_split.length() == 6) {
                end_length = end_length + 6;
                if (checkHex(end_text_split)) {
                    to = ChatColor.of("#" + end_text_split).getColor();
                } else continue;
            } else if (end_text_split.length() == 7) {
                end_length = end_length + 7;
                if (checkHex(end_text_split)) {
                    to = ChatColor.of(end_text_split).getColor();
                } else continue;
            } else continue;
            if (from == null || to == null) continue;
            // ff0000]Hi[0000ff minus its first 7 characters is Hi[0000ff, and minus its last 7 it
            // is Hi.
            String content = got.substring(start_length);
            content = content.substring(0, content.length() - end_length);
            // The original marker is rebuilt from its parts, so replace swaps exactly that text,
            // including every identical copy elsewhere in the message.
            String textToBeReplaced = "&{[" + got.split("]")[0] + "]" + content + "[" + end_text_split + "]}";
            message = message.replace(textToBeReplaced,
                    new GradientColor(from, to).applyColor(content) + "§r");
        }
        return message;
    }

    /**
     * A code of ALL_CODES that ChatColor knows in either case; x, the hex marker, is not one.
     */
    private static boolean checkSingle(char c) {
        return ALL_CODES.contains(c) && ChatColor.getByChar(Character.toLowerCase(c)) != null;
    }

    private static boolean checkHex(String hex) {
        // Accepts six hex digits, or seven characters starting with #: #A1b2C3 and A1b2C3 pass,
        // while A1b2C (five characters) and 0A1b2C3 (seven without #) fail.
        if (hex.length() > 5 && hex.length() < 8) {
            if (hex.length() == 7 && !hex.startsWith("#")) return false;
            if (hex.length() == 7) {
                hex = hex.substring(1);
            }
            for (char c : hex.toCharArray()) {
                if (!HEX_CODES.contains(c)) return false;
            }
            return true;
        } else return false;
    }

    private static CommandNode<Object> crousChatCommand(String name) {
        // Both checks must pass: permission level 2 on the command source and the Bukkit
        // permission crouschat.command.crouschat. The root literal has no executes, so a bare
        // /crous-chat does not run by itself; only the reload and test subcommands do.
        return LiteralArgumentBuilder.literal(name)
                .requires(requirement -> permissionCheck(requirement, 2) && getBukkitSender(requirement).hasPermission("crouschat.command.crouschat"))
                .then(LiteralArgumentBuilder.literal("reload")
                        .executes(commandContext -> {
                            // Reloads through the plugin instance; the new settings apply to the
                            // next chat message or command without re-registering anything.
                            CrousChat.getInstance().reload();
                            getBukkitSender(commandContext.getSource())
                                    .sendMessage("§aReloaded CrousChat configuration");
                            return 1;
                        })
                )
                .then(LiteralArgumentBuilder.literal("test")
                        .executes(commandContext -> {
                            // Sends the text test through the channel manager's console listener,
                            // exercising the same path that onChat uses for players.
                            CrousChatAPI.getChannelManager()
                                    .getConsoleListener()
                                    .chat("test");
                            return 1;
                        })
                ).build();
    }

    /**
     * Replaces both say and minecraft:say with one node; minecraft:say is a redirect, so both
     * share the message argument and this executor.
     */
    private static void forkedSayCommand(RootCommandNode<Object> root) {
        root.removeCommand("say");
        root.removeCommand("minecraft:say");
        CommandNode<Object> commandNode =
                LiteralArgumentBuilder.<Object>literal("say")
                        .requires(requirement -> permissionCheck(requirement, 2))
                        .then(RequiredArgumentBuilder.argument("message", ArgumentTypes.CHAT.type())
                                .executes(commandContext -> {
                                    // Fields
                                    CommandSender sender = getBukkitSender(commandContext.getSource());
                                    // %sender% is filled before PlaceholderAPI runs. Only player
                                    // senders get placeholder expansion; any other sender shows as
                                    // Server.
                                    String format = getInstance().format_say;
                                    if (sender instanceof Player) {
                                        format = format.replace("%sender%", sender.getName());
                                        format = PlaceholderAPI.setPlaceholders((Player) sender, format);
                                    } else {
                                        format = format.replace("%sender%", "Server");
                                    }
                                    String message = ArgumentTypes.CHAT.get(commandContext, "message");

                                    // Processes
                                    if (getInstance().blocks.size() > 0) {
                                        if (getInstance().block_mode == BlockMode.CANCEL) {
                                            for (String block : getInstance().blocks) {
                                                if (StringUtils.containsIgnoreCase(message, block)) {
                                                    // The first match stops the command: the sender gets
                                                    // a warning and a clickable line that puts /plus the
                                                    // original input back in the chat box, and nothing
                                                    // is broadcast.
                                                    sender.sendMessage("§cThere are some words that are blocked in your sentence!");
                                                    sender.spigot().sendMessage(new ComponentBuilder("§bClick here to edit!")
                                                            .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/" + commandContext.getInput()))
                                                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text("§eClick to edit")}))
                                                            .create());
                                                    return 1;
                                                }
                                            }
                                        } else {
                                            for (String block : getInstance().blocks) {
                                                if (StringUtils.containsIgnoreCase(message, block)) {
                                                    // (?i) together with Pattern.quote matches the word
                                                    // literally and case-insensitively, so with block
                                                    // bad, BAD day becomes *** day.
                                                    message = message.replaceAll("(?i)" + Pattern.quote(block), multiply("*", block.length()));
                                                }
                                            }
                                        }
                                    }
                                    // Replacements run before colour processing, so a replacement
                                    // value containing & codes is coloured when chat-color is on.
                                    if (getInstance().replaces.size() > 0) {
                                        for (String key : getInstance().replaces.keySet()) {
                                            message = message.replace(key, getInstance().replaces.get(key));
                                        }
                                    }
                                    if (getInstance().usingChatColor) {
                                        message = CrousChat.processChatColor(message);
                                    }
                                    if (getInstance().usingGradientColor) {
                                        message = CrousChat.processGradientColor(message);
                                    }
                                    // With highlighting on, the message is sent to each player
                                    // individually instead of being broadcast, and this branch
                                    // returns early.
                                    if (getInstance().at_player_highlight) {
                                        List<Player> showers = new ArrayList<>(Bukkit.getOnlinePlayers());
                                        List<Player> hearers = new ArrayList<>();
                                        // A mention counts only with a trailing space: @Steve hi
                                        // matches, but hi @Steve does not.
                                        if (message.contains("@Everyone ")) {
                                            message = message.replace("@Everyone ", "§6@Everyone §r");
                                            hearers.addAll(showers);
                                        }
                                        for (Player shower : Bukkit.getOnlinePlayers()) {
                                            // A mentioned player gets a copy in which their own
                                            // mention is highlighted, and is removed from showers
                                            // so they do not also get the plain copy.
                                            if (message.contains("@" + shower.getName() + " ")) {
                                                String copiedMessage = message.replace("@" + shower.getName() + " ", "§6@" + shower.getName() + " §r");
                                                shower.sendMessage(format.replace("%message%", copiedMessage));
                                                showers.remove(shower);
                                                // hearers has no duplicates, so a player reached by
                                                // @Everyone and by name still hears the sound once.
                                                if (!hearers.contains(shower)) hearers.add(shower);
                                            }
                                        }
                                        for (Player player : showers) {
                                            player.sendMessage(format.replace("%message%", message));
                                        }
                                        // The console always gets the plain copy, without
                                        // per-player highlights.
                                        Bukkit.getConsoleSender()
                                                .sendMessage(format.replace("%message%", message));
                                        hearers.forEach(player -> player.playSound(player.getLocation(),
                                                Sound.ENTITY_CHICKEN_EGG, 1, 1));
                                        return 1;
                                    }
                                    // Without highlighting, the formatted line goes to every
                                    // player through Bukkit's broadcast.
                                    format = format.replace("%message%", message);
                                    Bukkit.broadcastMessage(format);
                                    return 1;
                                })
                        ).build();
        root.addChild(commandNode);
        root.addChild(LiteralArgumentBuilder.<Object>literal("minecraft:say")
                .redirect(commandNode).build());
    }

    /**
     * Removes all six whisper labels and rebuilds them as msg plus five redirects, so tell, w and
     * their minecraft: forms share the console branch and the targets/message arguments.
     */
    private static void forkedTellCommand(RootCommandNode<Object> root) {
        root.removeCommand("minecraft:msg");
        root.removeCommand("minecraft:tell");
        root.removeCommand("minecraft:w");
        root.removeCommand("msg");
        root.removeCommand("tell");
        root.removeCommand("w");
        CommandNode<Object> commandNode =
                LiteralArgumentBuilder.<Object>literal("msg")
                        .then(tellConsoleCommand())
                        .then(RequiredArgumentBuilder.argument("targets", ArgumentTypes.PLAYERS_SELECTOR.type())
                                .then(RequiredArgumentBuilder.argument("message", ArgumentTypes.CHAT.type())
                                        .executes(commandContext -> {
                                            // Fields
                                            int i = 0;
                                            CommandSender sender = getBukkitSender(commandContext.getSource());
                                            // Colour codes in the formats are always converted;
                                            // usingChatColor only controls codes inside the
                                            // message text.
                                            String format_out = CrousChat.processChatColor(getInstance().format_out);
                                            String message = ArgumentTypes.CHAT.get(commandContext, "message");

                                            // Processes
                                            if (getInstance().blocks.size() > 0) {
                                                if (getInstance().block_mode == BlockMode.CANCEL) {
                                                    for (String block : getInstance().blocks) {
                                                        if (StringUtils.containsIgnoreCase(message, block)) {
                                                            sender.sendMessage("§cThere are some words that are blocked in your sentence!");
                                                            sender.spigot().sendMessage(new ComponentBuilder("§bClick here to edit!")
                                                                    .event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/" + commandContext.getInput()))
                                                                    .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[]{new Text("§eClick to edit")}))
                                                                    .create());
                                                            return 1;
                                                        }
                                                    }
                                                } else {
                                                    for (String block : getInstance().blocks) {
                                                        if (StringUtils.containsIgnoreCase(message, block)) {
                                                            message = message.replaceAll("(?i)" + Pattern.quote(block), multiply("*", block.length()));
                                                        }
                                                    }
                                                }
                                            }
                                            if (getInstance().replaces.size() > 0) {
                                                for (String key : getInstance().replaces.keySet()) {
                                                    message = message.replace(key, getInstance().replaces.get(key));
                                                }
                                            }
                                            if (getInstance().usingChatColor) {
                                                message = CrousChat.processChatColor(message);
                                            }
                                            if (getInstance().usingGradientColor) {
                                                message = CrousChat.processGradientColor(message);
                                            }
                                            for (Player player : ArgumentTypes.PLAYERS_SELECTOR.get(commandContext, "targets")) {
                                                // Placeholders in both formats are filled for the
                                                // target player. So %player_displayname% in the
                                                // outgoing format names the recipient, as the
                                                // default text You whisper to expects.
                                                String in = PlaceholderAPI.setPlaceholders(player,
                                                        CrousChat.processChatColor(getInstance().format_in));
                                                in = in.replace("%sender%", sender.getName());
                                                in = in.replace("%message%", message);
                                                String out = PlaceholderAPI.setPlaceholders(player, format_out);
                                                out = out.replace("%sender%", sender.getName());
                                                out = out.replace("%message%", message);
                                                // The sender gets one outgoing line for each target.
                                                sender.sendMessage(out);
                                                player.sendMessage(in);
                                                ++i;
                                            }
                                            // The number of targets reached becomes the command
                                            // result.
                                            return i;
                                        }))).build();
        root.addChild(commandNode);
        root.addChild(LiteralArgumentBuilder.<Object>literal("tell").redirect(commandNode).build());
        root.addChild(LiteralArgumentBuilder.<Object>literal("w").redirect(commandNode).build());
        root.addChild(LiteralArgumentBuilder.<Object>literal("minecraft:msg").redirect(commandNode).build());
        root.addChild(LiteralArgumentBuilder.<Object>literal("minecraft:tell").redirect(commandNode).build());
        root.addChild(LiteralArgumentBuilder.<Object>literal("minecraft:w").redirect(commandNode).build());
    }

    /**
     * Whisper to the server console. Placeholders are filled from the sending player when there is
     * one; otherwise %player_name% and %player_displayname% are replaced by the literal CONSOLE.
     */
    private static CommandNode<Object> tellConsoleCommand() {
        return LiteralArgumentBuilder.literal("console")
                .then(RequiredArgumentBuilder.argument("message", ArgumentTypes.CHAT.type())
                        .executes(commandContext -> {
                            // Fields
                            CommandSender sender = getBukkitSender(commandContext.getSource());
                            String format_out = CrousChat.processChatColor(getInstance().format_out);
                            format_out = format_out.replace("%sender%", sender.getName());
                            String message = ArgumentTypes.CHAT.get(commandContext, "message");

                            // Process
                            if (sender instanceof Player) {
                                Player player = (Player) sender;
                                String format_in = PlaceholderAPI.setPlaceholders(player,
                                        CrousChat.processChatColor(getInstance().format_in));
                                format_in = format_in.replace("%sender%", sender.getName());
                                // The sending player fills the placeholders in both formats,
                                // because the console has no player of its own.
                                format_out = PlaceholderAPI.setPlaceholders(player, format_out);
                                // In this branch the message gets colour and gradient processing
                                // according to the config, but no blocked-word or replacement
                                // handling.
                                String processedMessage = message;
                                if (getInstance().usingChatColor) {
                                    processedMessage = CrousChat.processChatColor(processedMessage);
                                }
                                if (getInstance().usingGradientColor) {
                                    processedMessage = CrousChat.processGradientColor(processedMessage);
                                }
                                format_in = format_in.replace("%message%", processedMessage);
                                format_out = format_out.replace("%message%", processedMessage);
                                Bukkit.getConsoleSender().sendMessage(format_in);
                            } else {
                                // A non-player sender gets no PlaceholderAPI expansion, and the
                                // message is inserted as typed.
                                String format_in = CrousChat.processChatColor(getInstance().format_in);
                                format_in = format_in.replace("%sender%", sender.getName());
                                format_in = format_in.replace("%player_name%", "CONSOLE")
                                        .replace("%player_displayname%", "CONSOLE");
                                format_in = format_in.replace("%message%", message);

                                format_out = format_out.replace("%player_name%", "CONSOLE")
                                        .replace("%player_displayname%", "CONSOLE");
                                format_out = format_out.replace("%message%", message);

                                Bukkit.getConsoleSender().sendMessage(format_in);
                            }
                            // The sender always receives the outgoing line, whichever branch built
                            // it.
                            sender.sendMessage(format_out);
                            return 1;
                        }))
                .build();
    }

    private static Command createVanillaWrapper(Object commandDispatcher, CommandNode<Object> commandNode) {
        // Builds the wrapper through its constructor that takes a dispatcher and a CommandNode,
        // looking up the dispatcher class under one of two names through Ref.getNmsOrOld.
        // requireNonNull fails if no such constructor exists.
        return (Command) Ref.newInstance(
                Objects.requireNonNull(
                        Ref.getConstructor(Ref.getObcClass("command.VanillaCommandWrapper"),
                        Ref.getNmsOrOld("commands.CommandDispatcher", "CommandDispatcher"), CommandNode.class)),
                commandDispatcher, commandNode);
    }

    private static CommandSender getBukkitSender(Object commandListenerWrapper) {
        // Converts a Brigadier command source into its Bukkit CommandSender by calling the
        // source's getBukkitSender method.
        return (CommandSender) Ref.invoke(commandListenerWrapper,
                Ref.getMethod(Ref.getNmsOrOld("commands.CommandListenerWrapper", "CommandListenerWrapper"),
                "getBukkitSender"));
    }

    private static CommandDispatcher<Object> nmsToMojang(Object commandDispatcher) {
        // Calls the method named a on the server's dispatcher object and casts the result to a
        // Brigadier CommandDispatcher; onEnable stops its rewiring when this yields null.
        return (CommandDispatcher<Object>) Ref.invoke(commandDispatcher,
                Objects.requireNonNull(Ref.getMethod(Ref.getNmsOrOld("commands.CommandDispatcher", "CommandDispatcher"), "a")));
    }

    private static Object getBukkitCommandDispatcher() {
        // Dispatcher the server returns from getCommandDispatcher; onEnable writes it into each
        // plugin wrapper and edits its root.
        return Ref.invoke(getMinecraftServer(),
                Objects.requireNonNull(Ref.getMethod(Ref.getNmsOrOld("server.MinecraftServer","MinecraftServer"), "getCommandDispatcher")));
    }

    private static Object getMinecraftCommandDispatcher() {
        // Dispatcher held in the server's vanillaCommandDispatcher field, edited after the Bukkit
        // one.
        return Ref.invoke(getMinecraftServer(),
                Objects.requireNonNull(Ref.getField(Ref.getNmsOrOld("server.MinecraftServer","MinecraftServer"), "vanillaCommandDispatcher")));
    }

    private static Object getMinecraftServer() {
        // Calls getServer on the running CraftServer's own class to reach the underlying server
        // object.
        return Ref.invoke(Bukkit.getServer(),
                Objects.requireNonNull(Ref.getMethod(Bukkit.getServer().getClass(), "getServer")));
    }

    private static void setDispatcher(Command vanillaCommandWrapper, Object nmsCommandDispatcher) {
        try {
            // The dispatcher field is private to VanillaCommandWrapper. If it cannot be found or
            // set, the stack trace is printed and the wrapper keeps its previous dispatcher.
            Field field  = Ref.getObcClass("command.VanillaCommandWrapper").getDeclaredField("dispatcher");
            field.setAccessible(true);
            field.set(vanillaCommandWrapper, nmsCommandDispatcher);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static void setKnownCommands(Map<String, Command> knownCommands) {
        try {
            // Replaces the knownCommands map held by the command map stored in onEnable; failures
            // are printed, not thrown.
            Field field = SimpleCommandMap.class.getDeclaredField("knownCommands");
            field.setAccessible(true);
            field.set(getInstance().commandMap, knownCommands);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static Map<String, Command> getKnownCommands() {
        // Returns whatever map the commandMap's knownCommands field holds; onEnable looks up the
        // crous keys in it.
        return (Map<String, Command>) Ref.invoke(getInstance().commandMap,
                Objects.requireNonNull(Ref.getField(SimpleCommandMap.class, "knownCommands")));
    }

    private static boolean permissionCheck(Object commandListenerWrapper, int level) {
        // Calls hasPermission(int) on the command source; level 2 gates say and crous-chat.
        return (boolean) Ref.invoke(commandListenerWrapper,
                Objects.requireNonNull(Ref.getMethod(
                        Ref.getNmsOrOld("commands.CommandListenerWrapper", "CommandListenerWrapper"),
                        "hasPermission", int.class)),
                level);
    }

    @NotNull
    public static String getChatFormat() {
        // Format from the last reload, with %message% and placeholders still unfilled.
        return getInstance().format;
    }

    public static String multiply(@NotNull String string, int times) {
        // Zero gives an empty string, and a negative count repeats the reversed string:
        // multiply("ab", -2) is baba, and multiply("*", 3) is ***, as used for masking.
        if (times == 0) return "";
        if (times < 0) return multiply0(new StringBuilder(string).reverse().toString(), -times);
        return multiply0(string, times);
    }

    private static String multiply0(@NotNull String string, int times) {
        // Starts with one copy and appends times-1 more, so times must be at least 1, which
        // multiply guarantees.
        StringBuilder stringBuilder = new StringBuilder(string);
        for (int i = 0; i < times - 1; i++) {
            stringBuilder.append(string);
        }
        return stringBuilder.toString();
    }

    public static Channel getGlobalChannel() {
        return getInstance().globalChannel;
    }

    public static boolean isUsingChatColor() {
        return getInstance().usingChatColor;
    }

    public static boolean isUsingGradientColor() {
        return getInstance().usingGradientColor;
    }

    public static boolean isAtPlayerHighlight() {
        return getInstance().at_player_highlight;
    }

    public static List<String> getBlocks() {
        // Returns the live list, so changes made by callers apply to later messages until the next
        // reload clears it.
        return getInstance().blocks;
    }

    public static BlockMode getBlockMode() {
        return getInstance().block_mode;
    }

    public static Map<String, String> getReplaces() {
        // Returns the live map, with the same lifetime as getBlocks.
        return getInstance().replaces;
    }
}
