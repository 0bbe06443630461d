package dev.alterel.crous.chat.api;

import java.awt.Color;

import net.md_5.bungee.api.ChatColor;

/**
 * Colours text from one colour to another, one hex colour code before each character.
 */
public class GradientColor {

    private final Color from;
    private final Color to;

    public GradientColor(Color from, Color to) {
        this.from = from;
        this.to = to;
    }

    public String applyColor(String text) {
        StringBuilder builder = new StringBuilder();
        int steps = Math.max(text.length() - 1, 1);
        for (int i = 0; i < text.length(); i++) {
            // The first character takes from, the last takes to, and those between run evenly.
            builder.append(ChatColor.of(new Color(
                    step(from.getRed(), to.getRed(), i, steps),
                    step(from.getGreen(), to.getGreen(), i, steps),
                    step(from.getBlue(), to.getBlue(), i, steps))));
            builder.append(text.charAt(i));
        }
        return builder.toString();
    }

    private static int step(int from, int to, int index, int steps) {
        return Math.round(from + (to - from) * (float) index / steps);
    }

}
