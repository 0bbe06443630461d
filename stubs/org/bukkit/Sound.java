// Stand-in for the Bukkit API's Sound: the sounds that the plug-in plays.
package org.bukkit;

public enum Sound {
    ENTITY_CHICKEN_EGG
}
