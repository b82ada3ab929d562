/*
 * Sends an unban request for a named player to the remote API on its own thread, then tells
 * notified players and the log what happened. The constructor resolves both sides: who asked,
 * which is a player or this server itself when isServer is true, and the target named in
 * message[1] with its UUID and current IP. run calls MakeUnBan only if the target was found. A
 * name that never joined therefore gets an error message and leaves the thread with nothing to do.
 * MakeUnBan makes one blocking API call and branches on the status and the UnBan code.
 */
package cerberus.api.server;

import cerberus.Cerberus;
import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class UnBan extends Thread {
    /**
     * Set when the object is created, before the constructor body runs.
     */
    private Server server = Cerberus.getthisServer();
    private Player sender;
    private String[] message;
    private String playername;
    private String Sendername;
    private UUID playerUUID;
    private UUID senderUUID;
    private String AddressIp;
    private String Token;
    private Api Api;
    
    /* 
     * Constructor
     */
    public UnBan(Player sender,String[] message,boolean isServer) {
            this.message = message;
            this.Token = Cerberus.getConfiguration().getToken();
            this.Api = Cerberus.getApi();
            this.sender = sender;

            if(!isServer) {
                this.senderUUID = this.sender.getUniqueId();
            } else {
                // For a server-issued unban the sender UUID is parsed from the server id with
                // UUID.fromString, which throws IllegalArgumentException unless the id is in UUID
                // form.
                this.senderUUID = UUID.fromString(Cerberus.getthisServer().getServerId());
            }

            if(!isServer) {
                this.Sendername = this.sender.getName();
            } else  {
                this.Sendername = Cerberus.getthisServer().getName();
            }

            // message needs at least two elements, since index 1 is the target name; a shorter
            // array throws ArrayIndexOutOfBoundsException here.
            OfflinePlayer target =this.server.getOfflinePlayer(this.message[1]);
            // A first-played time of 0 means the name never joined this server, so playername
            // stays null and sender gets the DOESNTEXIST message instead.
            if (target != null && target.getFirstPlayed() > 0){
                this.playername = target.getName();
                // The UUID is taken from target itself, so the request identifies the player the
                // server resolved by name.
                this.playerUUID = target.getUniqueId();
                if(target.isOnline()) {
                    this.AddressIp = target.getPlayer().getAddress().getAddress().getHostAddress();
                } else {
                    this.AddressIp = "0.0.0.0";
                }
            } else {
                if(this.isAlive()) {this.interrupt();}
                this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
            }
    }
    
    @Override
    public void run() {
        if(this.playername != null) {
            this.MakeUnBan();
        }
    }

    private void MakeUnBan() {  
        // Fragments use the same "&key=value" form as the ban request, and uuids carries the
        // resolved sender UUID.
        Map<String, ?> Result = this.Api.getMethod("onPlayerCommandPreprocessEvent",
                "&uuidp="+playerUUID, "&uuids="+senderUUID, "&username="+playername, "&userip="+AddressIp, "&type=unban","&token=" + Token);
         if(Result != null) {
           String Statut = (String) Result.get("status");
            if(Statut.equalsIgnoreCase("success")) {
                Map<String, String> response = (Map<String, String>) Result.get("response");
                // UnBan is "1" when the unban took effect and "2" when the API reports it as
                // already lifted, with response's Sender naming who lifted it; any other value
                // reports a failed unban.
                String UnBan = response.get("UnBan");
                if(UnBan.equalsIgnoreCase("1")) {
                    for(Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                        if(player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.UNBAN.UNBANNED", playername , Sendername));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNBAN.UNBANNED", playername , playerUUID.toString() , Sendername));
                } else if(UnBan.equalsIgnoreCase("2")) {
                        for(Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                            if(player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                                player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.UNBAN.ALREADYUNBANNED", playername , response.get("Sender")));
                            }
                        }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNBAN.UNBANNED", playername , playerUUID.toString() , Sendername));
                } else {
                    for(Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                        if(player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.NOTUNBANNED", playername , Sendername));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.NOTUNBANNED", playername , playerUUID.toString() , Sendername));
                }
            } else {
                // On a non-success status the raw code and message are logged, then the templated
                // ERROR text is sent to sender if sender is op or holds a notify permission, and
                // is logged.
                String ErrorCode = (String) Result.get("errorCode");
                String ErrorMessage = (String) Result.get("errorMessage"); 
                Cerberus.getlog().write("Code: " + ErrorCode );
                Cerberus.getlog().write("Message: " + ErrorMessage );
                if(this.sender.isOp() || this.sender.hasPermission("cerberus.notify") || this.sender.hasPermission("cerberus.cerberus.notify")) {
                    this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode ,ErrorMessage));
                }
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode , ErrorMessage));
            }
        } else {
             // A null result means the API could not be reached; only the log records this, and no
             // player is told.
             Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1" , "Cannot Communicate with the Server. Error occur when " + playername + " try to be Unbanned."));
        }
        if(this.isAlive()) {this.interrupt();}
    }
}
