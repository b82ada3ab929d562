/*
 * Sends a mute request for one named player to the remote service on its own thread, then reports
 * the outcome to staff and to the log. The constructor runs on the caller's thread before start().
 * It resolves the target from message[1] and stores the issuer identity, token, target address and
 * the player's current Essentials mute state in fields. run() then works only from those fields. A
 * name that has never played leaves playername null, which turns run() into a no-op. The reply's
 * status and its Muted code decide which message goes to online ops or holders of either notify
 * permission, and which line is logged.
 */
package cerberus.api.player;

import cerberus.Cerberus;
import cerberus.api.Api;

import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.entity.Player;

public class Mute extends Thread {

	private Server server;
	private Player sender;
	private String message[];
	private String playername, Sendername;
	private UUID playerUUID, senderUUID;
	private String AddressIp, Token;
	private Api api;
	private String ServerID;
	private boolean isServer = false;
	private boolean isMuted = false;

	/**
	 * message[1] must hold the target name, so message needs at least two entries. isServer
	 * decides whether the issuer is identified by the sender's own UUID and name or by this
	 * server's id and name.
	 */
	public Mute(Player sender, String message[], boolean isServer) {
		this.server = Cerberus.getthisServer();
		this.message = message;
		this.Token = Cerberus.getConfiguration().getToken();
		this.api = Cerberus.getApi();
		this.isServer = isServer;
		this.sender = sender;
		if (isServer == false) {
			this.senderUUID = this.sender.getUniqueId();
		}
		else {
			// Spaces are replaced with hyphens so the id carries none when it is joined into the
			// &uuids= pair; an id of "lobby one" is sent as "lobby-one".
			this.ServerID = Cerberus.getthisServer().getServerId().replace(" ", "-");
		}
		if (isServer == false) {
			this.Sendername = this.sender.getName();
		}
		else {
			this.Sendername = Cerberus.getthisServer().getName();
		}
		OfflinePlayer target = server.getOfflinePlayer(this.message[1]);
		// getFirstPlayed() is 0 for a name that has never joined, so such a name falls to the
		// error branch and playername stays null.
		if ((target != null) && (target.getFirstPlayed() > 0)) {
			this.playername= target.getName();				
			this.playerUUID = target.getUniqueId();
			// read before Essentials runs the command, not when the thread reports it
			this.isMuted = Cerberus.getEssentials().getOfflineUser(this.playername).isMuted();
			if (target.isOnline() == true) {
				// Only an online player has a live connection to read an address from; offline
				// targets are sent as 0.0.0.0.
				this.AddressIp = target.getPlayer().getAddress().getAddress().getHostAddress();
			}
			else {
				this.AddressIp = "0.0.0.0";
			}
		}
		else {
			if (this.isAlive() == true) {
				this.interrupt();
			}
			this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
		}
	}
	
	@Override
	public void run() {
		// playername is null only when the constructor found no known player, and then no request
		// is sent.
		if (this.playername != null) {
			MakeMute();
		}
	}

	private void MakeMute() {
		Map<String, ?> Result = null;
		// A player issuer whose target Essentials already reported as muted skips the request and
		// goes to the final else; a server issuer always sends it.
		if ((this.isServer == true) || (this.isMuted == false)) {
			if (this.isServer == false) {
				// The two calls differ only in the &uuids= value: the sender's UUID here, the
				// server id below. Both add &sender= with the issuer's name.
				Result = this.api.getMethod("onPlayerCommandPreprocessEvent", "&uuidp=" + this.playerUUID,
						"&uuids=" + this.senderUUID, "&username=" + this.playername, "&userip=" + this.AddressIp,
						"&type=mute", "&token=" + this.Token, "&sender=" + this.Sendername);
			}
			else {
				Result = this.api.getMethod("onPlayerCommandPreprocessEvent", "&uuidp=" + this.playerUUID,
						"&uuids=" + this.ServerID, "&username=" + this.playername, "&userip=" + this.AddressIp,
						"&type=mute", "&token=" + this.Token, "&sender=" + this.Sendername);
			}
			// A null result means no reply was obtained; it is logged with code -1 and nobody in
			// game is told.
			if (Result != null) {
				String Statut = (String) Result.get("status");
				if (Statut.equalsIgnoreCase("success") == true) {
					Map<String, String> response = (Map<String, String>) Result.get("response");
					String Muted = response.get("Muted");
					// 1 means this issuer's mute was applied. 2 means the service already had the
					// player muted and names the earlier issuer in Sender. Any other value is
					// reported as not muted.
					if (Muted.equalsIgnoreCase("1") == true) {
						for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
							if ((player.isOp() == true) || (player.hasPermission("cerberus.notify") == true) || (player.hasPermission("cerberus.cerberus.notify") == true)) {
								player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.MUTE.MUTED", this.playername, this.Sendername));
							}
						}
						Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.MUTED", playername, playerUUID.toString(), Sendername));
					}
					else if (Muted.equalsIgnoreCase("2") == true) {
						for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
							if ((player.isOp() == true) || (player.hasPermission("cerberus.notify") == true) || (player.hasPermission("cerberus.cerberus.notify") == true)) {
								player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.MUTE.ALREADYMUTED", this.playername, response.get("Sender")));
							}
						}
						Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.ALREADYMUTED", playername, playerUUID.toString(), response.get("Sender")));
					}
					else {
						for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
							if ((player.isOp() == true) || (player.hasPermission("cerberus.notify") == true) || (player.hasPermission("cerberus.cerberus.notify") == true)) {
								player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.MUTE.NOTMUTED", playername, Sendername));
							}
						}
						Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.NOTMUTED", playername, playerUUID.toString(), Sendername));
					}
				}
				else {
					// On a non-success status the code and message are logged both raw and
					// formatted, and are shown to the sender only if they are op or hold a notify
					// permission.
					String ErrorCode = (String) Result.get("errorCode");
					String ErrorMessage = (String) Result.get("errorMessage");
					Cerberus.getlog().write("Code: " + ErrorCode);
					Cerberus.getlog().write("Message: " + ErrorMessage);
					if ((this.sender.isOp() == true) || (this.sender.hasPermission("cerberus.notify") == true) || (this.sender.hasPermission("cerberus.cerberus.notify") == true)) {
						this.sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
					}
					Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", ErrorCode, ErrorMessage));
					
				}
				// While run() executes, this thread is alive, so this only sets its own interrupt
				// flag; execution continues to the check at the end.
				if (this.isAlive() == true) {
					this.interrupt();
				}
			}
			else {
				Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1", "Cannot Communicate with the Server. Error occur when " + this.playername + " try to be Muted."));
			}
		}
		else {
			// No request was made, so the issuer shown in both messages is the literal word
			// "someone".
			for (Player player : Cerberus.getthisServer().getOnlinePlayers()) {
				if ((player.isOp() == true) || (player.hasPermission("cerberus.notify") == true) || (player.hasPermission("cerberus.cerberus.notify") == true)) {
					player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.MUTE.ALREADYMUTED", this.playername, "someone"));
				}
			}
			Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.ALREADYMUTED", playername, playerUUID.toString(), "someone"));
		}
		if (this.isAlive() == true) {
			this.interrupt();
		}
	}
}
