// Stand-in for Bukkit's CommandSender (stubs/): a player or the console.
package org.bukkit.command;

/**
 * Bukkit's CommandSender has many more members.
 */
public interface CommandSender {

    void sendMessage(String message);

    boolean isOp();

    boolean hasPermission(String permission);

    String getName();
}
