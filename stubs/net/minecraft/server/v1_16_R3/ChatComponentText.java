// Stand-in for Minecraft 1.16 R3's ChatComponentText: a plain text chat component.
package net.minecraft.server.v1_16_R3;

public class ChatComponentText {

    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
