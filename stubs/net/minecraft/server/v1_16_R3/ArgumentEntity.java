// Stand-in for Minecraft 1.16 R3's ArgumentEntity: a players selector argument.
package net.minecraft.server.v1_16_R3;

import com.mojang.brigadier.arguments.ArgumentType;

public class ArgumentEntity {

    /** One word: a player name, or @a for every online player. */
    public static ArgumentType<EntitySelector> d() {
        return reader -> new EntitySelector(reader.readUnquotedString());
    }
}
