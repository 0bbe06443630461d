/*
 * Implements the server-wide chat channel, whose members are the listeners the channel manager
 * returns for the players online at the moment of each call. A message passes through sendMessage
 * in a fixed order: membership check, blocked-word handling (refusal or masking with asterisks),
 * literal text replacements, color and gradient processing, and finally delivery. Delivery is
 * either a plain broadcast or per-player mention highlighting with a notification sound. Display
 * name and aliases are held in this object, while the chat format, block list, block mode and
 * replacements are read from CrousChat on every message.
 */
package dev.alterel.crous.chat.channel;

import dev.alterel.crous.chat.CrousChat;
import dev.alterel.crous.chat.api.CrousChatAPI;
import dev.alterel.crous.chat.api.channel.ChannelListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GlobalChannel extends CrousChannel {
    /**
     * Defaults to "Global" until setDisplayName is called; getName keeps returning "global"
     * regardless.
     */
    @NotNull
    private String displayName = "Global";
    /**
     * Final, so getAliases always hands out the same list instance; setAliases refills it in
     * place, so a list handed out earlier sees later changes.
     */
    private final List<String> aliases = new ArrayList<>();

    public GlobalChannel() {
        super("global", null);
    }

    @Override
    public @NotNull String getName() {
        return "global";
    }

    @Override
    public @NotNull String getDisplayName() {
        return this.displayName;
    }

    @Override
    public @Nullable String getRequiresPermission() {
        return null;
    }

    @Override
    public void addListener(ChannelListener listener) {
    }

    @Override
    public @NotNull String getFormat() {
        return CrousChat.getChatFormat();
    }

    public void setDisplayName(@NotNull String displayName) {
        this.displayName = displayName;
    }

    @Override
    public @NotNull List<String> getAliases() {
        return this.aliases;
    }

    /**
     * Copies the given entries rather than keeping the caller's list; passing null makes addAll
     * throw a NullPointerException after the old aliases were already cleared.
     */
    public void setAliases(List<String> aliases) {
        this.aliases.clear();
        this.aliases.addAll(aliases);
    }

    @Override
    public void sendMessage(@NotNull ChannelListener sender, @NotNull String message) {
        // A message from a sender who is not among the current online listeners is dropped without
        // any reply; contains relies on the listeners' equals.
        if (this.getListeners().contains(sender)) {
            // The sender's format carries a %message% placeholder that is filled in at delivery
            // time below.
            String format = getSenderFormat(sender);

            Pattern two_spaces;
            Pattern start_spaces;
            Pattern end_spaces;
            if (CrousChat.getBlocks().size() > 0) {
                // In CANCEL mode the first matching blocked word rejects the whole message: the
                // sender gets a warning and a clickable line that puts the original text back in
                // their chat box, and nothing is delivered.
                if (CrousChat.getBlockMode() == CrousChat.BlockMode.CANCEL) {
                    for (String word : CrousChat.getBlocks()) {
                        // containsIgnoreCase is only a cheap prefilter; the patterns below then
                        // require a space next to the word or an exact match, so with blocked word
                        // foo the text "a foo b" is refused while "afoob" passes.
                        if (StringUtils.containsIgnoreCase(message, word)) {
                            // Escape or strip regex metacharacters before building the patterns
                            String check = word.replace("\\", "\\\\");
                            check = check.replace("[", "\\[");
                            check = check.replace(".", "");
                            check = check.replace("{", "");
                            check = check.replace("(", "");
                            check = check.replace(")", "");
                            check = check.replace("$", "");
                            check = check.replace("^", "");
                            check = check.replace("*", "");
                            check = check.replace("+", "");
                            check = check.replace("?", "");
                            check = check.replace("|", "");
                            // The (?i) flag sits after the leading space, so case-insensitivity
                            // applies only from the word onward.
                            two_spaces = Pattern.compile(".* (?i)" + check + " .*");
                            start_spaces = Pattern.compile(".* (?i)" + check + ".*");
                            end_spaces = Pattern.compile(".*(?i)" + check + " .*");
                            if (two_spaces.matcher(message).matches() || start_spaces.matcher(message).matches() || end_spaces.matcher(message).matches() || message.equalsIgnoreCase(word)) {
                                CommandSender bukkitSender = sender.getSender();
                                bukkitSender.sendMessage("§cThere are some words that are blocked in your sentence!");
                                bukkitSender.spigot().sendMessage(new ComponentBuilder("§bClick here to edit!").event(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, message)).event(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new Content[] {new Text("§eClick to edit")})).create());
                                return;
                            }
                        }
                    }
                } else {
                    // Any other mode masks instead, using one asterisk per character of the
                    // configured word, not of the cleaned pattern.
                    for (String word : CrousChat.getBlocks()) {
                        if (StringUtils.containsIgnoreCase(message, word)) {
                            // Escape or strip regex metacharacters before building the patterns
                            String holder = word.replace("\\", "\\\\");
                            holder = holder.replace("[", "\\[");
                            holder = holder.replace(".", "");
                            holder = holder.replace("{", "");
                            holder = holder.replace("(", "");
                            holder = holder.replace(")", "");
                            holder = holder.replace("$", "");
                            holder = holder.replace("^", "");
                            holder = holder.replace("*", "");
                            holder = holder.replace("+", "");
                            holder = holder.replace("?", "");
                            holder = holder.replace("|", "");
                            two_spaces = Pattern.compile(".* (?i)" + holder + " .*");
                            start_spaces = Pattern.compile(".* (?i)" + holder + ".*");
                            end_spaces = Pattern.compile(".*(?i)" + holder + " .*");
                            // Checked in this order, so for blocked word foo, "say foo now" first
                            // becomes "say *** now", after which the other two patterns no longer
                            // match.
                            if (two_spaces.matcher(message).matches()) {
                                message = message.replaceAll(" (?i)" + holder + " ", " " + CrousChat.multiply("*", word.length()) + " ");
                            }

                            if (start_spaces.matcher(message).matches()) {
                                message = message.replaceAll(" (?i)" + holder, " " + CrousChat.multiply("*", word.length()));
                            }

                            if (end_spaces.matcher(message).matches()) {
                                message = message.replaceAll("(?i)" + holder + " ", CrousChat.multiply("*", word.length()) + " ");
                            }

                            // Only reached when the message is the blocked word alone, which none
                            // of the space-based patterns can match.
                            if (word.equalsIgnoreCase(message)) {
                                message = CrousChat.multiply("*", message.length());
                            }
                        }
                    }
                }
            }

            if (CrousChat.getReplaces().size() > 0) {
                // Replacements are literal and applied in the map's key order, so a later key can
                // rewrite text produced by an earlier one.
                for (String key : CrousChat.getReplaces().keySet()) {
                    message = message.replace(key, CrousChat.getReplaces().get(key));
                }
            }

            // Color processing runs after blocking and replacement, so those steps see the raw
            // text.
            if (CrousChat.isUsingChatColor()) {
                message = CrousChat.processChatColor(message);
            }

            if (CrousChat.isUsingGradientColor()) {
                message = CrousChat.processGradientColor(message);
            }

            if (CrousChat.isAtPlayerHighlight()) {
                // Only listeners of type CrousChannelListener are cast to Player and receive the
                // highlighted delivery.
                List<Player> showers = new ArrayList<>();
                for (ChannelListener listener : this.getListeners()) {
                    if (listener instanceof CrousChannelListener) {
                        showers.add((Player) listener.getSender());
                    }
                }

                List<Player> hearers = new ArrayList<>();
                // Mentions are case-sensitive and need a trailing space, so "@Everyone hi" pings
                // everyone but a message ending in "@Everyone" does not.
                if (message.contains("@Everyone ")) {
                    message = message.replace("@Everyone ", "§6@Everyone §r");
                    hearers.addAll(showers);
                }

                // Iterates over a copy because mentioned players are removed from showers inside
                // the loop; each mentioned player gets one private copy with only their own name
                // highlighted and is then excluded from the plain delivery.
                for (Player shower : new ArrayList<>(showers)) {
                    // A player literally named Everyone is left to the @Everyone handling above.
                    if (shower.getName().equalsIgnoreCase("Everyone")) continue;
                    if (!message.contains("@" + shower.getName() + " ")) continue;
                    String copiedMessage = message.replace("@" + shower.getName() + " ", "§6@" + shower.getName() + " §r");
                    shower.sendMessage(format.replace("%message%", copiedMessage));
                    showers.remove(shower);
                    // Keeps the list free of duplicates so a player already added through
                    // @Everyone hears the sound only once.
                    if (!hearers.contains(shower)) {
                        hearers.add(shower);
                    }
                }

                for (Player player : showers) {
                    player.sendMessage(format.replace("%message%", message));
                }

                // The console receives the shared text, which includes any @Everyone coloring but
                // no personal mention highlighting.
                Bukkit.getConsoleSender().sendMessage(format.replace("%message%", message));
                // Each mentioned player, or every highlighted player for @Everyone, hears the
                // sound at volume and pitch 1.
                hearers.forEach((player) -> {
                    player.playSound(player.getLocation(), Sound.ENTITY_CHICKEN_EGG, 1.0F, 1.0F);
                });
            } else {
                // Without highlighting, Bukkit.broadcastMessage sends the finished line to all
                // online players.
                format = format.replace("%message%", message);
                Bukkit.broadcastMessage(format);
            }
        }

    }

    @Override
    public Collection<ChannelListener> getListeners() {
        // Built fresh on each call from the players online now, so membership follows joins and
        // quits without any stored list.
        List<ChannelListener> channelListeners = new ArrayList<>();

        for (Player player : Bukkit.getOnlinePlayers()) {
            channelListeners.add(CrousChatAPI.getChannelManager().getListener(player));
        }

        return channelListeners;
    }
}
