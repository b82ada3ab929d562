package cerberus;

import cerberus.utilities.lang;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Handles /cerberus and its aliases cerb and cr, with the subcommands "amnesty add", "amnesty
 * remove" and "ignore". Only players can use it.
 */
public class command extends Thread implements CommandExecutor
{

    /**
     * These fields are read when the executor is built, so Cerberus must already hold the plugin
     * and the language by then.
     */
    private final Server Server = Cerberus.getPlugin().getServer();
    private final lang language= Cerberus.getLanguage();
    private final JavaPlugin plugin= Cerberus.getPlugin();

    /**
     * Returns true only after a subcommand has run. Any false return lets Bukkit show the
     * command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] arg)
    {
        // Notre CommandSender n'est pas un joueur
        if (!(sender instanceof Player))
        {
            // On lui envoie un message.
            sender.sendMessage("Hey Console! Wait...what?");
        
        } else {
            // Each permission is accepted under two node names, with or without the doubled
            // "cerberus." prefix, and ops pass every check.
            if(sender.isOp() || sender.hasPermission("cerberus.command") || sender.hasPermission("cerberus.cerberus.command"))
            {
                // On crée une commande spécifique qui est /cerberus
                if ( (cmd.getName().equalsIgnoreCase("cerberus")) || (cmd.getName().equalsIgnoreCase("cerb")) || (cmd.getName().equalsIgnoreCase("cr")) )
                {

                    // Amnesty needs its own permission on top of cerberus.command. Without it the
                    // call falls through to the ignore branch test and then returns false.
                    if ( arg.length > 0 && arg[0].equalsIgnoreCase("amnesty") && (sender.isOp() || sender.hasPermission("cerberus.amnesty") || sender.hasPermission("cerberus.cerberus.amnesty")) )
                    {
                        // At least the action and a player name are required, e.g. "/cerberus
                        // amnesty add Steve".
                        if (arg.length > 2) 
                        {
                            if (arg[1].equalsIgnoreCase("add"))
                            {
                                //Verification de la validiter du Name du Jouer a partir de son Pseudo.
                                    if(Cerberus.getPlugin().getServer().getOfflinePlayer(arg[2]) != null && Cerberus.getPlugin().getServer().getOfflinePlayer(arg[2]).getUniqueId() != null)
                                    {
                                            // Les arguments restants forment le commentaire.
                                            String comment =  null;

                                            if(arg.length >= 3)
                                            {
                                                // Words from index 3 on are joined with single
                                                // spaces. For example, "amnesty add Steve met in
                                                // game" gives the comment "met in game". With no
                                                // extra words the comment stays null.
                                                for(int i = 3 ; i<arg.length; i++)
                                                {
                                                    if (comment != null)
                                                    {
                                                        comment = comment +" "+ arg[i] ;
                                                    } else {
                                                        if(i== 3)
                                                        {
                                                            comment= arg[i];
                                                        }
                                                    }
                                                }
                                            }


                                            // On execute notre foncion Add.
                                            if(Cerberus.getAmnesty().Add(Cerberus.getPlugin().getServer().getOfflinePlayer(arg[2]).getUniqueId().toString(),  comment))
                                            {
                                                // On envoie un message a la console et au joueurs. (en precisant que ses le resultat positif.).
                                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.AMNESTY.ADD", arg[2],comment, sender.getName()));
                                                // The same parameters, player name, comment and
                                                // sender, fill both the chat message and the log
                                                // line.
                                                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.AMNESTY.ADD", arg[2],comment, sender.getName()));
                                            } else {
                                                // On envoie un message a la console et au joueurs. (en precisant que ses le resultat negatif).
                                                sender.sendMessage(Cerberus.getPrefix() +Cerberus.getLanguage().getMessage("EVENT.AMNESTY.ERRORADD", arg[2],comment, sender.getName()));
                                                // Add reported failure; the sender and the log are
                                                // told with the same parameters.
                                                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.AMNESTY.ERRORADD", arg[2],comment, sender.getName()));
                                            }
                                       
                                    } else {
                                        // The name lookup gave no player or no UUID, so nothing is
                                        // changed.
                                        sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
                                    }
                                    // Any add attempt counts as handled, whatever its outcome.
                                    return true;

                            } else if (arg[1].equalsIgnoreCase("remove")) { // Execution de la fonction REMOVE.

                                //Verification de la validiter du Name du Jouer a partir de son Pseudo.
                                if(Cerberus.getPlugin().getServer().getOfflinePlayer(arg[2]) != null && Cerberus.getPlugin().getServer().getOfflinePlayer(arg[2]).getUniqueId() != null)
                                {
                                                    // On execute notre foncion Remove.
                                                    if(Cerberus.getAmnesty().Remove(Cerberus.getPlugin().getServer().getOfflinePlayer(arg[2]).getUniqueId().toString()))
                                                    {
                                                        // On envoie un message a la console et au joueurs. (en precisant que ses le resultat positif.).
                                                        sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.AMNESTY.REMOVE",arg[2], sender.getName()));
                                                        // Amnesty entries are keyed by UUID string, the same
                                                        // key the login handler looks up.
                                                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.AMNESTY.REMOVE", arg[2], sender.getName()));
                                                    } else { 
                                                        // On envoie un message a la console et au joueurs. (en precisant que ses le resultat negatif).
                                                        sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.AMNESTY.ERRORREMOVE",arg[2], sender.getName()));
                                                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.AMNESTY.ERRORREMOVE", arg[2], sender.getName()));
                                                    }
                                } else {
                                    sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));
                                }
                                        // An action other than add or remove skips both returns
                                        // and ends in false.
                                        return true;

                            }

                        }
                    } else if ( arg.length > 0 && arg[0].equalsIgnoreCase("ignore") && (sender.isOp() || sender.hasPermission("cerberus.ignoremod") || sender.hasPermission("cerberus.cerberus.ignoremod")) )
                    {
                        //Creation d'un variable player.
                        Player player = (Player) sender; 

                        // Si le joueur est déja dans la liste des exceptions
                        if(Cerberus.isIgnoredCommand(player.getUniqueId()))
                        {
                            // Envoi d'un message a l'utilisateur
                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.IGNOREMOD.ISNTINMOD"));
                            // Enlever le joueur des ignores.
                            Cerberus.removeIgnoredCommand(player.getUniqueId());
                            // Ecriture dans le log.
                            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.IGNOREMOD.QUIT",sender.getName()));
                        } else { // Le joueur n'était pas présent dans la liste
                            // Envoi d'un message a l'utilisateur
                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.IGNOREMOD.INMOD"));
                            // Ajout du joueur a liste player ignore
                            Cerberus.addIgnoredCommand(player.getUniqueId());
                            // Ecriture dans le log.
                            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.IGNOREMOD.JOIN",sender.getName()));
                        }
                        // Ignore is a toggle: a player already in the set is removed, otherwise
                        // added. The message is sent before the set changes.
                        return true;
                    }
                }

            }

        }

        // Reached for the console, missing permissions, an unknown subcommand, too few amnesty
        // arguments or an unknown amnesty action.
        return false;
    }

}
