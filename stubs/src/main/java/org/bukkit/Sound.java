// Stand-in for Bukkit's sounds (stubs/): the ones the plugin plays.
package org.bukkit;

public enum Sound {
    /**
     * Bukkit's Sound has many more constants.
     */
    AMBIENCE_THUNDER, ENDERMAN_TELEPORT
}
