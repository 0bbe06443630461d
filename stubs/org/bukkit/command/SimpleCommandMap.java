// Stand-in for the Bukkit API's SimpleCommandMap: the labels that the server looks a typed command up by.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {

    protected Map<String, Command> knownCommands = new HashMap<>();

    /**
     * Registers the name and each alias, each also as fallbackPrefix:label. A plain label that is
     * taken stays with its first command.
     */
    @Override
    public boolean register(String fallbackPrefix, Command command) {
        boolean registered = knownCommands.putIfAbsent(command.getName().toLowerCase(), command) == null;
        knownCommands.put(fallbackPrefix + ":" + command.getName().toLowerCase(), command);
        for (String alias : command.getAliases()) {
            knownCommands.putIfAbsent(alias.toLowerCase(), command);
            knownCommands.put(fallbackPrefix + ":" + alias.toLowerCase(), command);
        }
        return registered;
    }

    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase());
    }
}
