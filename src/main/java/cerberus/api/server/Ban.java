/*
 * Sends a ban request for a named player to the remote API on its own thread, then reports the
 * result to notified players and to the plugin log. The constructor does all the parsing. It reads
 * the target name from message[1], joins any later words into a reason, and resolves the player's
 * name and current IP. run calls MakeBan only when that resolution set playername. MakeBan makes
 * one blocking call through the shared Api and branches on the returned status and Banned code, so
 * the constructor must finish before the thread is started.
 */
package cerberus.api.server;

import cerberus.Cerberus;
import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class Ban extends Thread {
    private Server server;
    private Player sender;
    private String[] message;
    private World world;
    private String playername;
    private UUID playerUUID;
    private String AddressIp;
    private String Token;
    private Api Api;
    /**
     * Stays null when message has no words past index 1.
     */
    private String reason = null;
    /**
     * When true, players who are not op but hold a notify permission get no message in the
     * not-banned branch of MakeBan.
     */
    private boolean isServer = false;
    
    /* 
     * Constructor
     */
    public Ban(Server server,UUID playerUUID,Player sender,String[] message,boolean isServer,boolean isCancelled) {
        // When isCancelled is true no field is set, so playername stays null and run does nothing.
        if(isCancelled) {
            if (this.isAlive()) {this.interrupt();}
        } else {
            this.server = server;
            this.message = message;
            // sender may be null, so world is set only for a player sender.
            if(sender != null) {
                this.world = sender.getWorld();
            }
            this.Token = Cerberus.getConfiguration().getToken();
            this.Api = Cerberus.getApi();
            this.isServer = isServer;
            this.sender = sender;


            // Words from index 2 on are joined by single spaces, so ["ban", "Steve", "spam",
            // "bot"] gives reason "spam bot", while a two-word message leaves it null.
            if (message.length >= 2) {
                for (int i = 2; i < message.length; i++) {
                    if (reason != null) {
                        reason += " " + this.message[i];
                    } else {
                        reason = this.message[i];
                    }
                }

                OfflinePlayer target =this.server.getOfflinePlayer(this.message[1]);
                // getFirstPlayed is 0 for a name that has never joined this server, so an unknown
                // name leaves playername null and run skips the ban.
                if (target != null && target.getFirstPlayed() > 0){
                    this.playername = target.getName();
                    // The UUID sent to the API is the one passed to the constructor, not target's
                    // own UUID.
                    this.playerUUID = playerUUID;
                    // Only an online player has a live socket address, so offline targets are sent
                    // as 0.0.0.0.
                    if(target.isOnline()) {
                        this.AddressIp = target.getPlayer().getAddress().getAddress().getHostAddress();
                    } else {
                        this.AddressIp = "0.0.0.0";
                    }
                } else {
                    if(this.isAlive()) {this.interrupt();}
                } 
            } else {
                if(this.isAlive()) {this.interrupt();}
            }
        }
    }
    
    @Override
    public void run() {
        if(this.playername != null) {
            this.MakeBan();
        }
    }

    private void MakeBan() {  
        // Each argument after the method name is a ready-made "&key=value" fragment, and the
        // server id has its spaces turned into hyphens, so "my server" is sent as "my-server". A
        // null result is treated as a failure to reach the API.
        Map<String, ?> Result = this.Api.getMethod("onPlayerCommandPreprocessEvent",
                "&uuidp="+playerUUID, "&uuids="+Cerberus.getthisServer().getServerId().replace(" ", "-"), "&username="+playername, "&userip="+AddressIp, "&type=ban","&token=" + Token,
                "&sender=Server","&reason=Undefined");
        if(Result == null) {
            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1" , "Cannot Communicate with the Server. Error occur when " + playername + " is banned."));
            return;
        }
        String Statut = (String) Result.get("status");
        if(Statut.equalsIgnoreCase("success")) {
            Map<String, String> response = (Map<String, String>) Result.get("response");
            // Banned is "1" for a new ban and "2" when the API reports the player as already
            // banned, with response's Sender naming who banned them; any other value is reported
            // as not banned.
            String Banned = response.get("Banned");
            if(Banned.equalsIgnoreCase("1")) {
                for(Player player : this.server.getOnlinePlayers()) {
                    if(player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                        player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BANSERVER.BANNED", playername , "the Server"));
                    }
                }
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("EVENT.BANSERVER.BANNED", playername , "the Server"));
            } else if(Banned.equalsIgnoreCase("2")) {
                    for(Player player : this.server.getOnlinePlayers()) {
                        if(player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BANSERVER.ALREADYBANNED", playername , response.get("Sender")));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("EVENT.BANSERVER.ALREADYBANNED", playername , response.get("Sender")));
            } else {
                for(Player player : this.server.getOnlinePlayers()) {
                    // Because && binds tighter than ||, ops are always told, but holders of the
                    // notify permissions are told only when isServer is false.
                    if(player.isOp() || (player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) && !isServer) {
                        player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BANSERVER.NOTBANNED", playername , "the Server"));
                    }
                }
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("EVENT.BANSERVER.NOTBANNED", playername , "the Server"));
            }
        } else {
            // On a non-success status the API's error code and message are logged raw and again
            // through the ERROR template, and they are shown to sender if sender is op or holds a
            // notify permission.
            String ErrorCode = (String) Result.get("errorCode");
            String ErrorMessage = (String) Result.get("errorMessage"); 
            Cerberus.getlog().write("Code: " + ErrorCode );
            Cerberus.getlog().write("Message: " + ErrorMessage );
            if(this.sender.isOp() || this.sender.hasPermission("cerberus.notify") || this.sender.hasPermission("cerberus.cerberus.notify")) {
                this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode ,ErrorMessage));
            }
            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode , ErrorMessage));
        }
        if(this.isAlive()) {this.interrupt();}
    }
}
