// Stand-in for Minecraft 1.16 R3's ChatComponentText: a plain text chat component, with child parts
// after its own text.
package net.minecraft.server.v1_16_R3;

import com.mojang.brigadier.Message;

import java.util.ArrayList;
import java.util.List;

public class ChatComponentText implements Message {

    private final String text;
    private final List<ChatComponentText> siblings = new ArrayList<>();

    public ChatComponentText(String text) {
        this.text = text;
    }

    public void addSibling(ChatComponentText sibling) {
        siblings.add(sibling);
    }

    /** Its own text, then each child part's. */
    @Override
    public String getString() {
        StringBuilder string = new StringBuilder(text);
        siblings.forEach(sibling -> string.append(sibling.getString()));
        return string.toString();
    }
}
