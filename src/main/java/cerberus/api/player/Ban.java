/*
 * A Thread that, when started, sends one ban request for a named player to the remote service. The
 * constructor runs on the caller's thread and collects the reason words, the sender identity and
 * the target's UUID, name and address, where message[1] is the target name. run calls
 * Api.getMethod with type=ban only if the target was found, then reports the reply to operators,
 * notify-permission holders and the log. A ban issued by the server uses the server id and name in
 * place of a player's UUID and name.
 */
package cerberus.api.player;

import cerberus.Cerberus;
import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class Ban extends Thread {

    private Player sender;
    /**
     * Command words: index 1 is the target name, and indexes 2 onward form the reason.
     */
    private String[] message;
    private String playername;
    private String Sendername;
    private UUID playerUUID;
    private UUID senderUUID;
    private String AddressIp;
    private String Token;
    private Api Api;
    private boolean isOnline;
    /**
     * Stays null when there are no reason words, and is then sent as the text "null" through
     * string concatenation.
     */
    private String reason = null;
    private boolean isServer = false;
    private String ServerID;

    public Ban(final Player sender, final String[] message, final boolean isServer) {
        this.message = message;
        this.sender = sender;
        this.Token = Cerberus.getConfiguration().getToken();
        this.Api = Cerberus.getApi();
        this.isServer = isServer;
        
        // Joins message[2] onward with '|': {"ban","Steve","grief","spam"} gives "grief|spam".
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
        
        if (isServer) {
            this.ServerID = Cerberus.getthisServer().getServerId().replace(" ", "-");
        } else {
            this.senderUUID = sender.getUniqueId();
        }
        
        if (isServer) {
            this.Sendername = Cerberus.getthisServer().getName();
        } else {
            this.Sendername = sender.getName();
        }
        
        final OfflinePlayer target = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]);
        // A name that has never joined reports getFirstPlayed 0 and counts as unknown; playername
        // then stays null, so run does nothing.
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
            this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
        }

    }

    @Override
    public void run() {
        if (this.playername != null) {
            MakeBan();
        }
    }

    private void MakeBan() {
        Map<String, ?> Result;
        if (!this.isServer) {
            Result = this.Api.getMethod("onPlayerCommandPreprocessEvent",
                    "&uuidp=" + playerUUID, "&uuids=" + senderUUID,
                    "&username=" + playername, "&userip=" + AddressIp,
                    "&type=ban", "&token=" + Token, "&sender=" + Sendername,
                    "&reason=" + reason);
        } else {
            Result = this.Api.getMethod("onPlayerCommandPreprocessEvent",
                    "&uuidp=" + playerUUID, "&uuids=" + ServerID,
                    "&username=" + playername, "&userip=" + AddressIp,
                    "&type=ban", "&token=" + Token, "&sender=" + Sendername,
                    "&reason=" + reason);
        }

        if (Result != null) {
            final String Statut = (String) Result.get("status");
            // Api.getMethod defaults status to "failed", so this comparison only needs a non-null
            // result.
            if (Statut.equalsIgnoreCase("success")) {
                @SuppressWarnings("unchecked")
                final Map<String, String> response = (Map<String, String>) Result.get("response");
                final String Banned = response.get("Banned");
                // Banned is "1" for a new ban and "2" when the service already had one, with its
                // Sender field naming who issued it; any other value is reported as not banned.
                if (Banned.equalsIgnoreCase("1")) {
                    for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                        // && binds before ||, so operators are always told, while
                        // notify-permission holders are told only when the ban did not come from
                        // the server.
                        if (player.isOp() || (player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) && !this.isServer) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.BANNED", this.playername, this.Sendername));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.BANNED", this.playername, this.playerUUID.toString(), this.Sendername));
                } else if (Banned.equalsIgnoreCase("2")) {
                    for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                        if (player.isOp() || (player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) && !this.isServer) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.ALREADYBANNED", this.playername, response.get("Sender")));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.ALREADYBANNED", this.playername, this.playerUUID.toString(), response.get("Sender")));
                } else {
                    for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                        if (player.isOp() || (player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) && !this.isServer) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.NOTBANNED", this.playername, this.Sendername));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.NOTBANNED", this.playername, this.playerUUID.toString(), this.Sendername));
                }
            } else {
                // Non-success replies carry the code and message read from the error element;
                // either can be null.
                final String ErrorCode = (String) Result.get("errorCode");
                final String ErrorMessage = (String) Result.get("errorMessage");
                Cerberus.getlog().write("Code: " + ErrorCode);
                Cerberus.getlog().write("Message: " + ErrorMessage);
                if (this.sender.isOp() || (this.sender.hasPermission("cerberus.notify") || this.sender.hasPermission("cerberus.cerberus.notify")) && !this.isServer) {
                    this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
                }
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
            }
        } else {
            // A null result means Api.getMethod has already logged the cause; this line records
            // which ban failed.
            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1", "Cannot Communicate with the Server. Error occur when " + this.playername + " is banned."));
        }

        if (this.isAlive()) {
            this.interrupt();
        }

    }
}
