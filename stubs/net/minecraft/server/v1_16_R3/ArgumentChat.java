// Stand-in for Minecraft 1.16 R3's ArgumentChat: a message argument that takes the rest of the line.
package net.minecraft.server.v1_16_R3;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;

public class ArgumentChat {

    public static ArgumentType<String> a() {
        return StringReader::readRemaining;
    }

    public static ChatComponentText a(CommandContext<CommandListenerWrapper> context, String name) {
        return new ChatComponentText(context.getArgument(name, String.class));
    }
}
