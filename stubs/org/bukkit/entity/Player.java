// Stand-in for the Bukkit API's Player: a player on the stand-in server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.Permission;

public class Player extends CommandSender {

    private final boolean op;
    private final Location location = new Location();

    public Player(String name, boolean op) {
        super(name);
        this.op = op;
    }

    public String getDisplayName() {
        return getName();
    }

    /** The offline-mode id that a server derives from the name. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOp() {
        return op;
    }

    /** By the permission's registered default; an unregistered permission only when op. */
    @Override
    public boolean hasPermission(String name) {
        Permission permission = Bukkit.getPluginManager().getPermission(name);
        return permission == null ? op : permission.getDefault().getValue(op);
    }

    public Location getLocation() {
        return location;
    }

    /** Received as the line "sound NAME". */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sendMessage("sound " + sound.name());
    }
}
