// Stand-in for the Bukkit API's Plugin: a plug-in that the server enables by name.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    default void onEnable() {
    }
}
