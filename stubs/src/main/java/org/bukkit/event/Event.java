// Stand-in for Bukkit's Event (stubs/).
package org.bukkit.event;

/**
 * Bukkit's Event requires getHandlers.
 */
public abstract class Event {
}
