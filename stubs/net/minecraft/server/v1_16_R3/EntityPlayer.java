// Stand-in for Minecraft 1.16 R3's EntityPlayer: the server side of a player.
package net.minecraft.server.v1_16_R3;

import org.bukkit.entity.Player;

public class EntityPlayer {

    private final Player player;

    public EntityPlayer(Player player) {
        this.player = player;
    }

    public Player getBukkitEntity() {
        return player;
    }
}
