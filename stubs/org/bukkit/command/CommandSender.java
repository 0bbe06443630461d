// Stand-in for the Bukkit API's CommandSender. As created by the server it is the console, which
// holds every permission. Each line that it receives is kept and printed as "[NAME] line".
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

public class CommandSender {

    private final String name;
    private final List<String> received = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String name) {
        return true;
    }

    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** Every line received so far, in order. */
    public List<String> getReceived() {
        return received;
    }

    public Spigot spigot() {
        return new Spigot();
    }

    public class Spigot {

        /** Received as one line: each component's text, with its click action and value. */
        public void sendMessage(BaseComponent... components) {
            StringBuilder line = new StringBuilder();
            for (BaseComponent component : components) {
                line.append(component.toPlainText());
                ClickEvent click = component.getClickEvent();
                if (click != null) {
                    line.append(" <").append(click.getAction()).append(": ").append(click.getValue()).append('>');
                }
            }
            CommandSender.this.sendMessage(line.toString());
        }
    }
}
