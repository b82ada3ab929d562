/*
 * A Thread that, when started, sends one jail request for a named player to the remote service.
 * The constructor runs on the caller's thread and gathers the sender identity (a player UUID and
 * name, or the server id and name when isServer is set) and the target's UUID, name and address
 * from message[1]. run then calls Api.getMethod with type=jail and no reason, and reports the
 * reply to operators, notify-permission holders and the log. If the target has never joined, the
 * sender is told during construction and run sends nothing.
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

public class Jail extends Thread {

    /**
     * Bukkit server used to look up the target by name.
     */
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
    private boolean isServer = false;
    private String ServerID;

    public Jail(final Player sender, final String[] message, final boolean isServer) {
        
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
        
        final OfflinePlayer target = this.server.getOfflinePlayer(message[1]);
        // getFirstPlayed is 0 for a name that has never joined; playername then stays null, and
        // run skips the request.
        if (target != null && target.getFirstPlayed() > 0) {
            this.playername = target.getName();
            this.playerUUID = target.getUniqueId();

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
            MakeJail();
        }
    }

    private void MakeJail() {
        Map<String, ?> Result;
        if (!isServer) {
            // Jail requests take no reason; the literal text "null" is sent in its place.
            Result = this.Api.getMethod("onPlayerCommandPreprocessEvent",
                    "&uuidp=" + playerUUID, "&uuids=" + senderUUID,
                    "&username=" + playername, "&userip=" + AddressIp,
                    "&type=jail", "&token=" + Token, "&sender=" + Sendername,
                    "&reason=null");
        } else {
            Result = this.Api.getMethod("onPlayerCommandPreprocessEvent",
                    "&uuidp=" + playerUUID, "&uuids=" + ServerID,
                    "&username=" + playername, "&userip=" + AddressIp,
                    "&type=jail", "&token=" + Token, "&sender=" + Sendername,
                    "&reason=null");
        }

        if (Result != null) {

            final String Statut = (String) Result.get("status");
            if (Statut.equalsIgnoreCase("success")) {
                @SuppressWarnings("unchecked")
                final Map<String, String> response = (Map<String, String>) Result.get("response");
                // The reply field is Jail: "1" means newly jailed, "2" means already jailed
                // (Sender names who did it), and anything else means not jailed.
                final String Jailed = response.get("Jail");
                if (Jailed.equalsIgnoreCase("1")) {
                    for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                        // Unlike Ban, notification here does not depend on isServer; every
                        // operator and notify-permission holder online is told.
                        if (player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.JAIL.JAILED", this.playername, this.Sendername));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.JAIL.JAILED", this.playername, this.playerUUID.toString(), this.Sendername));
                } else if (Jailed.equalsIgnoreCase("2")) {
                    for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                        if (player.isOp() || (player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify"))) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.JAIL.ALREADYJAIL", this.playername, response.get("Sender")));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.JAIL.ALREADYJAIL", this.playername, this.playerUUID.toString(), response.get("Sender")));
                } else {
                    for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
                        if (player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify")) {
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.JAIL.NOTJAIL", this.playername, this.Sendername));
                        }
                    }
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.JAIL.NOTJAIL", this.playername, this.playerUUID.toString(), this.Sendername));
                }
            } else {
                final String ErrorCode = (String) Result.get("errorCode");
                final String ErrorMessage = (String) Result.get("errorMessage");
                Cerberus.getlog().write("Code: " + ErrorCode);
                Cerberus.getlog().write("Message: " + ErrorMessage);
                // The error reaches the sender only if they are an operator or hold a notify
                // permission, and it is always logged.
                if (this.sender.isOp() || this.sender.hasPermission("cerberus.notify") || this.sender.hasPermission("cerberus.cerberus.notify")) {
                    this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
                }
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
            }
        } else {
            // A null result means the request or parse failed and was already logged by
            // Api.getMethod.
            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1", "Cannot Communicate with the Server. Error occur when " + playername + " try to be jailed."));
        }

        if (this.isAlive()) {
            this.interrupt();
        }

    }
}
