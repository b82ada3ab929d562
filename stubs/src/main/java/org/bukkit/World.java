// Stand-in for a Minecraft world (stubs/): the stand-in server renders none.
package org.bukkit;

/**
 * Bukkit's World has many methods.
 */
public interface World {
}
