// Stand-in for Bukkit's OfflinePlayer (stubs/): the members the plugin calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Bukkit's OfflinePlayer has more members.
 */
public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    boolean isBanned();

    boolean hasPlayedBefore();

    long getFirstPlayed();

    Player getPlayer();
}
