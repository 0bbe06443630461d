// Stand-in for the Bukkit API's PluginManager: the enabled plug-ins, the registered permissions,
// and the event handlers, which the server calls in priority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.permissions.Permission;

public class PluginManager {

    private record Handler(EventPriority priority, Listener listener, Method method) {
    }

    private final Set<String> enabled = new HashSet<>();
    private final Map<String, Permission> permissions = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    /** The plug-in counts as enabled while its onEnable runs. */
    public void enablePlugin(Plugin plugin) {
        enabled.add(plugin.getName());
        plugin.onEnable();
    }

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    /**
     * Only forgets the name; Bukkit also calls onDisable and unregisters the plug-in's handlers.
     */
    public void disablePlugin(Plugin plugin) {
        enabled.remove(plugin.getName());
    }

    /**
     * Ignores the plug-in; Bukkit refuses to register for one that is not enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                handlers.add(new Handler(handler.priority(), listener, method));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Object event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (ReflectiveOperationException e) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event to " + handler.listener(), e);
            }
        }
    }

    public Permission getPermission(String name) {
        return permissions.get(name.toLowerCase());
    }

    /**
     * Replaces an already registered name, where Bukkit throws IllegalArgumentException.
     */
    public void addPermission(Permission permission) {
        permissions.put(permission.getName().toLowerCase(), permission);
    }

    public void removePermission(String name) {
        permissions.remove(name.toLowerCase());
    }
}
