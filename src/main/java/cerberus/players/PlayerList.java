/*
 * Keeps Player objects in a HashMap keyed by UUID, so adding a second Player with the same UUID
 * replaces the first one.
 */
package cerberus.players;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PlayerList extends Thread {
    Map<UUID , Player> playerlist = new HashMap<UUID , Player>();
    
    /* 
     * Constructor
     */
    public PlayerList() {}
        
    public void addPlayer(Player player) {
        this.playerlist.put(player.getUUID(), player);
    }
    
    public void removePlayer(Player player) {
         this.playerlist.remove(player.getUUID());
    }
    
    public void clearAll() {
        this.playerlist.clear();
    }
    
    /**
     * Any Player with a matching UUID finds the stored object, and null is returned when none is
     * stored.
     */
    public Player getPlayer(Player player) {
        return this.playerlist.get(player.getUUID());
    }
    
    /**
     * Returns a live view of the map's values, so later adds and removes show through it.
     */
    public Collection<Player> getAllPlayers() {
        return this.playerlist.values();
    }
}
