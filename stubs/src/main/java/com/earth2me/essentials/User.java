// Stand-in for an Essentials user (stubs/): a player's mute and jail; its permissions are the player's.
package com.earth2me.essentials;

import org.bukkit.entity.Player;

public class User {

    private final Player base;
    boolean muted = false;
    boolean jailed = false;

    User(Player base) {
        this.base = base;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isJailed() {
        return jailed;
    }

    public boolean hasPermission(String permission) {
        return base.hasPermission(permission);
    }
}
