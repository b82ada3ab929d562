/*
 * A Thread that, when started, sends one kick request for a named player to the remote service.
 * The constructor runs on the caller's thread, captures the sender identity, joins the reason
 * words and looks up the target from message[1], recording whether it is online at that moment.
 * run calls Api.getMethod with type=kick only for a target that was online when the object was
 * built. An offline target instead produces a not-online notice to staff and a log line, with no
 * network call. Replies are reported as for bans, except that there is no already-kicked case.
 */
package cerberus.api.player;

import cerberus.Cerberus;
import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Kick extends Thread {

    private Server server;
    private Player sender;
    private String[] message;
    private String playername;
    private String Sendername;
    private UUID playerUUID;
    private UUID senderUUID;
    private String AddressIp;
    private String Token;
    private Api Api;
    /**
     * Online state at construction; MakeKick decides on this value, not on the state when run
     * executes.
     */
    private boolean isOnline;
    private String reason = null;
    private String ServerID;
    private boolean isServer = false;

    public Kick(final Player sender, final String[] message, final boolean isServer) {
        this.server = Cerberus.getthisServer();
        this.message = message;
        this.Token = Cerberus.getConfiguration().getToken();
        this.Api = Cerberus.getApi();
        this.isServer = isServer;
        this.sender = sender;
        
        if (isServer) {
            this.ServerID = Cerberus.getthisServer().getServerId().replace(" ", "-");
        } else {
            this.senderUUID = this.sender.getUniqueId();
        }
        
        if (isServer) {
            this.Sendername = Cerberus.getthisServer().getName();
        } else {
            this.Sendername = this.sender.getName();
        }

        // Joins message[2] onward with '|': {"kick","Steve","afk","spam"} gives "afk|spam"; with
        // no extra words, reason stays null and is sent as "null".
        if (message.length > 2) {
            for (int i = 2; i < message.length; i++) {
                if (reason != null) {
                    reason = reason + "|" + this.message[i];
                } else {
                    if (i == 2) {
                        reason = this.message[i];
                    }
                }
            }
        }

        final OfflinePlayer target = this.server.getOfflinePlayer(message[1]);
        // A name that has never joined has getFirstPlayed 0; playername stays null, and run does
        // nothing.
        if (target != null && target.getFirstPlayed() > 0) {
            this.playername = target.getName();
            this.playerUUID = target.getUniqueId();
            this.isOnline = target.isOnline();
            if (target.isOnline()) {
                this.AddressIp = target.getPlayer().getAddress().getAddress().getHostAddress();
            } else {
                this.AddressIp = "0.0.0.0";
            }
        } else {
            if (isAlive()) {
                this.interrupt();
            }
            this.sender.sendMessage(ChatColor.DARK_GRAY + "[" + ChatColor.LIGHT_PURPLE + "Cerberus" + ChatColor.DARK_GRAY + "]" + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
        }

    }

    @Override
    public void run() {
        if (this.playername != null) {
            MakeKick();
        }
    }

    private void MakeKick() {
        Map<String, ?> Result;
        // Only targets that were online are sent to the service; offline ones go to the final else
        // branch.
        if (isOnline) {
            if (!isServer) {
                Result = this.Api.getMethod("onPlayerCommandPreprocessEvent",
                        "&uuidp=" + playerUUID, "&uuids=" + senderUUID,
                        "&username=" + playername, "&userip=" + AddressIp,
                        "&type=kick", "&token=" + Token, "&sender=" + Sendername,
                        "&reason=" + reason);
            } else {
                Result = this.Api.getMethod("onPlayerCommandPreprocessEvent",
                        "&uuidp=" + playerUUID, "&uuids=" + ServerID,
                        "&username=" + playername, "&userip=" + AddressIp,
                        "&type=kick", "&token=" + Token, "&sender=" + Sendername,
                        "&reason=" + reason);
            }

            if (Result != null) {

                final String Statut = (String) Result.get("status");
                if (Statut.equalsIgnoreCase("success")) {
                    @SuppressWarnings("unchecked")
                    final Map<String, String> response = (Map<String, String>) Result.get("response");
                    // Kicked "1" means the service accepted the kick; any other value is reported
                    // as not kicked.
                    final String Kicked = response.get("Kicked");
                    if (Kicked.equalsIgnoreCase("1")) {
                        for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                            // Every online operator and notify-permission holder is told, whoever
                            // issued the kick.
                            if (player.isOp() || (player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify"))) {
                                player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.KICKED", this.playername, this.Sendername));
                            }
                        }
                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.KICKED", this.playername, this.playerUUID.toString(), this.Sendername));
                    } else {
                        for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                            if (player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                                player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.NOTKICKED", this.playername, this.Sendername));
                            }
                        }
                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.NOTKICKED", this.playername, this.playerUUID.toString(), this.Sendername));
                    }
                } else {
                    // A non-success reply carries the code and message read from the error
                    // element; either can be null.
                    final String ErrorCode = (String) Result.get("errorCode");
                    final String ErrorMessage = (String) Result.get("errorMessage");
                    Cerberus.getlog().write("Code: " + ErrorCode);
                    Cerberus.getlog().write("Message: " + ErrorMessage);
                    if (this.sender.isOp() || this.sender.hasPermission("cerberus.notify") || this.sender.hasPermission("cerberus.cerberus.notify")) {
                        this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
                }
            } else {
                // A null result means Api.getMethod has already logged the cause; this records
                // which kick failed.
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1", "Cannot Communicate with the Server. Error occur when " + this.playername + " try to be Kicked."));
            }
        } else {
            // Offline target: staff are told, the log names the sender by sender.getName(), and
            // the service is never contacted.
            for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                if (player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                    player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.NOTONLINE", this.playername, sender.getName(), playername));
                }
            }
            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.NOTONLINE", this.playername, this.playerUUID.toString(), sender.getName(), playername));
        }

        if (this.isAlive()) {
            this.interrupt();
        }

    }
}
