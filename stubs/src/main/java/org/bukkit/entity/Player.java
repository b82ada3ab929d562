// Stand-in for Bukkit's Player (stubs/): a player of the stand-in server; what it is told is printed.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {

    private final String name;
    private final UUID uniqueId;
    private boolean op = false;
    private boolean online = false;
    private boolean banned = false;
    private long firstPlayed = 0;

    public Player(String name) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("Player:" + name.toLowerCase()).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** An op has every permission, any other player none. */
    @Override
    public boolean hasPermission(String permission) {
        // Bukkit also grants a non-op the permissions whose default is true; this stub ignores
        // permission defaults.
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
        if (online && firstPlayed == 0) {
            firstPlayed = System.currentTimeMillis();
        }
    }

    @Override
    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    @Override
    public boolean hasPlayedBefore() {
        return firstPlayed > 0;
    }

    @Override
    public long getFirstPlayed() {
        return firstPlayed;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    public InetSocketAddress getAddress() {
        return new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
    }

    @Override
    public void sendMessage(String message) {
        // Colour codes are stripped and the line is printed to the console instead of being sent
        // to a client.
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public Location getLocation() {
        return new Location();
    }

    public World getWorld() {
        // Always null in this stub, whereas a player on a Bukkit server is always in a world.
        return null;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("[sound to " + name + "] " + sound);
    }
}
