package cerberus;

import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener that asks the remote service about each player before the login completes, then acts on
 * its answer and tells staff with notify rights.
 */
public class EventPreprocess extends Thread implements Listener
{

    /**
     * The level sent back by the service is used as an index into this array, so it has to lie
     * between 0 and 4; for example, 0 shows "White" and 4 shows "Red". Keep this order.
     */
    private final String[] slevel = {"White", "Green", "Yellow", "Orange", "Red"};

    /**
     * MONITOR runs after every other priority, so this handler sees the result other listeners
     * have already set. The event is fired off the main thread, so the remote call here does not
     * hold up the server tick.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onAsyncPlayerLoginEvent(AsyncPlayerPreLoginEvent event)
    {
        // Une autre extension a deja refuse la connexion : on n'y touche pas.
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED)
        {
            return;
        }

        // The name, UUID and address are read once and reused for the query, the staff messages
        // and the log.
        String PlayerName = event.getName();
        UUID PlayerUUID = event.getUniqueId();
        String AddressIp = event.getAddress().getHostAddress();

        // On interroge le serveur distant au sujet du joueur
        Map<String, ?> Result = Cerberus.getApi().getMethod("onAsyncPlayerLoginEvent",
                "&uuid=" + PlayerUUID,
                "&username=" + PlayerName,
                "&ip=" + AddressIp,
                "&level=" + Cerberus.getConfiguration().getLevelConverted(),
                "&token=" + Cerberus.getConfiguration().getToken()
        );

        // Verification de notre reponse de la reqette.
        if (Result != null)
        {
            //Recuperation du reponse status.
            String Statut = (String) Result.get("status");

            //Verification de la reponse status ( Succes ou Erreur ? )
            if (Statut.equalsIgnoreCase("success"))
            {
                // Recuperation de la reponse
                Map<String, String> response = (Map<String, String>) Result.get("response");

                // Recuperation des informations en provenance de la conversation.
                String Kick = response.get("Kick");
                // The level arrives as text and is parsed once here. Every message below then
                // shows it through slevel.
                int level = Integer.parseInt(response.get("Level"));

                // Si le joueur doit etre expulse.
                if(Kick.equalsIgnoreCase("1") )
                {
                    // Si notre joueur est une exception
                    if(Cerberus.getAmnesty().getList().containsKey(PlayerUUID.toString()))
                    {
                        // On autorise la connexion au serveur.
                        event.allow();

                        // Enumeration de tous les players du serveur
                        for (Player player : Cerberus.getPlugin().getServer().getOnlinePlayers())
                        {
                            // Et si celui-ci est un admin ou un modo
                            if (player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify"))
                            {
                                // Message de connexion
                                player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.LOGIN.AMNESTY",PlayerName,slevel[level]));
                            }

                        }
                        //Envoi d'un log a la console.
                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.LOGIN.AMNESTY",PlayerName,PlayerUUID.toString(),slevel[level]));
                    }
                    else // Sinon...
                    {
                        // Kick le joueur avec un message.
                        event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, ChatColor.DARK_RED + Cerberus.getLanguage().getMessage("EVENT.KICK.MESSAGE") + ChatColor.GRAY + Cerberus.getLanguage().getMessage("EVENT.KICK.INFOS"));

                        // Enumeration de tous les players du serveur
                        for (Player player : Cerberus.getPlugin().getServer().getOnlinePlayers())
                        {
                            // Et si celui-ci est un admin ou un modo
                            if (player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify"))
                            {
                                // Message de kick        
                                player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.PLAYEREXPULSED",PlayerName,slevel[level]));
                            }

                        }
                        //Envoi d'un log a la console.
                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.PLAYEREXPULSED",PlayerName,PlayerUUID.toString(),slevel[level]));
                    }
                } else { 								// Sinon
                    // On autorise la connexion au serveur.
                    event.allow();

                    // Enumeration de tous les players du serveur
                    for (Player player : Cerberus.getPlugin().getServer().getOnlinePlayers())
                    {
                        // Et si celui-ci est un admin ou un modo
                        if (player.isOp()  || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify"))
                        {
                            // Message de connexion
                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.LOGIN.ACCEPT",PlayerName,slevel[level]));
                        }

                        // Si notre utilisateur est le developpeur.
                        if (event.getName().equalsIgnoreCase("tobin42"))
                        {
                            //Verification de la langue.
                            if(Cerberus.getConfiguration().getLanguage().equalsIgnoreCase("french") || Cerberus.getConfiguration().getLanguage().equalsIgnoreCase("francais"))
                            {
                                // On envoie un message personnalise.
                                player.sendMessage(Cerberus.getPrefix() + ChatColor.WHITE + "> Bonjour, Maitre Tobin42 ! "); 
                            } else { 
                                // On envoie un message personnalise.
                                player.sendMessage(Cerberus.getPrefix() + ChatColor.WHITE + "> Welcome, Master Tobin42 ! '"); 
                            }
                            // On joue un petit son pour attirer l'attention.
                            player.playSound(player.getLocation(), Sound.AMBIENCE_THUNDER, 100,1);
                        }
                    }
                    //Envoi d'un log a la console.
                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.LOGIN.ACCEPT",PlayerName,PlayerUUID.toString(),slevel[level]));
                }
            }
            else 
            {
                // On a non-success status the service's error code and message go to staff and the
                // log. The login result is not touched here or when no answer comes back, so the
                // player is still let in.
                String ErrorCode = (String) Result.get("errorCode");
                String ErrorMessage = (String) Result.get("errorMessage");

                // Enumeration de tous les players du serveur
                for (Player player : Cerberus.getPlugin().getServer().getOnlinePlayers())
                {
                    // Et si celui-ci est un admin ou un modo
                    if (player.isOp() || player.hasPermission("cerberus.notify") || player.hasPermission("cerberus.cerberus.notify") )
                    {
                        // On lui affiche le message d'erreur du serveur
                        player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("ERROR",  ErrorCode, ErrorMessage + " Error occur when "+ PlayerName +" try to log in."));
                    }
                }
                //Envoi d'un log a la console.
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR",  ErrorCode, ErrorMessage + " Error occur when "+ PlayerName +" try to log in."));
            }
        }
        else
        {
            //Envoi d'un log a la console.
            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-1", "Cannot Communicate with the Server. Error occur when "+ PlayerName +" try to log in."));
        }
    }

    /**
     * This only watches quits; when the one matching account leaves, every online player gets a
     * goodbye message and a sound.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuitEvent(PlayerQuitEvent event)
    {
        // The name is compared ignoring case, as in the login handler. The language setting is
        // matched against "french" or "francais" in any case, and any other value gives the
        // English text.
        String PlayerName = event.getPlayer().getName();

        //Verification que notre joueur est le developpeur
        if (PlayerName.equalsIgnoreCase("tobin42"))
        {

            // Enumeration de tous les players du serveur
            for (Player player : Cerberus.getPlugin().getServer().getOnlinePlayers())
            {
                //Verification de la langue.
                if(Cerberus.getConfiguration().getLanguage().equalsIgnoreCase("french") || Cerberus.getConfiguration().getLanguage().equalsIgnoreCase("francais"))
                {
                    // On envoie un message personnalise.
                    player.sendMessage(Cerberus.getPrefix() + ChatColor.WHITE + "> A la prochaine, Maitre Tobin42 ! "); 
                } else { 
                    // On envoie un message personnalise.
                    player.sendMessage(Cerberus.getPrefix() + ChatColor.WHITE + "> See you later, Master Tobin42 ! "); 
                }
                // On joue un petit son pour attirer l'attention.
                player.playSound(player.getLocation(), Sound.ENDERMAN_TELEPORT, 100,1);
            }
        }
    }
}
