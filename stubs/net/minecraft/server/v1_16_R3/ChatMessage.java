// Stand-in for Minecraft 1.16 R3's ChatMessage: a message by its translation key. The stand-in has
// no client to translate it, so the key is its text.
package net.minecraft.server.v1_16_R3;

import com.mojang.brigadier.Message;

public class ChatMessage implements Message {

    private final String key;

    public ChatMessage(String key) {
        this.key = key;
    }

    @Override
    public String getString() {
        return key;
    }
}
