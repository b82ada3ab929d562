/*
 * Holds a player's name, IP address and UUID in mutable fields that are read and replaced through
 * getters and setters; PlayerList stores these objects keyed by their UUID.
 */
package cerberus.players;

import java.util.UUID;

public class Player extends Thread {
    private String name;
    private UUID uuid;
    private String ip;
    
    /* 
     * Constructor
     */
    public Player(String name,String ip,UUID uuid) {
        this.name = name;
        this.ip = ip;
        this.uuid = uuid;
    }
    
    public void setPlayerName(String newname) {
        this.name = newname;
    }
    
    /**
     * Changing the UUID of a Player already stored in a PlayerList leaves it under the old key, so
     * later lookups by this object miss it.
     */
    public void setUUID(UUID newuuid) {
        this.uuid = newuuid;
    }
    
    public void setIp(String newip) {
        this.ip = newip;
    }
    
    public String getPlayerName() {
        return this.name;
    }
    
    public UUID getUUID() {
        return this.uuid;
    }
    
    public String getIp() {
        return this.ip;
    }
}
