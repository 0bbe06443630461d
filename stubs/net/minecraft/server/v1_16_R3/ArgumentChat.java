// Stand-in for Minecraft 1.16 R3's ArgumentChat: a message argument that takes the rest of the line.
package net.minecraft.server.v1_16_R3;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ArgumentChat {

    public static ArgumentType<String> a() {
        return StringReader::readRemaining;
    }

    /**
     * The typed text. For a source with permission level 2, the text before the first selector @a
     * is the component's own; each @a becomes a child part with the online players' names, and the
     * text after it another.
     */
    public static ChatComponentText a(CommandContext<CommandListenerWrapper> context, String name) {
        String text = context.getArgument(name, String.class);
        if (!context.getSource().hasPermission(2)) return new ChatComponentText(text);
        String[] parts = text.split("@a", -1);
        ChatComponentText component = new ChatComponentText(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            component.addSibling(new ChatComponentText(Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName).collect(Collectors.joining(", "))));
            component.addSibling(new ChatComponentText(parts[i]));
        }
        return component;
    }
}
