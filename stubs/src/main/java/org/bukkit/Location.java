// Stand-in for a place in a world (stubs/): the stand-in server has no world, only players.
package org.bukkit;

/**
 * Bukkit's Location has a world and coordinates.
 */
public class Location {
}
