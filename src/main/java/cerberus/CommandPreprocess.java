/*
 * Watches commands typed by operators or holders of cerberus.command or cerberus.cerberus.command,
 * and for ban, kick, mute, jail and unban commands checks the target before starting the matching
 * cerberus.api.player task. Each branch checks in order that the target is not the sender, that
 * the server knows the target and has seen them play, and then uses current state and Essentials
 * exemptions to choose the task or a message. A command already cancelled by another listener
 * becomes a cancel notice plus a log entry.
 */
package cerberus;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandPreprocess extends Thread implements Listener {

    /**
     * MONITOR handlers run after every other priority, so isCancelled reflects the other
     * listeners' decisions. This handler never cancels the event itself, so the typed command
     * still reaches its normal executor.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerCommandPreprocessEvent(PlayerCommandPreprocessEvent event) {

        Player sender = event.getPlayer();

        // Players without operator status or either permission pass through with no message at
        // all.
        if ((sender.isOp()) || (sender.hasPermission("cerberus.command")) || (sender.hasPermission("cerberus.cerberus.command"))) {

            // Players on the shared ignore list only get a notice saying so.
            if (!Cerberus.isIgnoredCommand(sender.getUniqueId())) {

                // Splits on single spaces, so "/ban Steve griefing" gives ["/ban", "Steve",
                // "griefing"]. The whole array is handed to the task, and two spaces in a row
                // leave an empty element.
                String message[] = event.getMessage().split(" ");

                // A command and a target name are both required, so "/ban" typed alone is ignored.
                if ((message != null) && (message.length >= 2)) {

                    // Matching ignores case, so "/BAN" is handled, but a prefixed form such as
                    // "/minecraft:ban" is not.
                    if (message[0].equalsIgnoreCase("/ban")) {

                        // A sender naming themselves, in any letter case, gets the SELF message
                        // and no task.
                        if (!sender.getName().equalsIgnoreCase(message[1])) {

                            // The target is looked up by name and must have a UUID and have played
                            // on this server. A name never seen here gets DOESNTEXIST.
                            if ((Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]) != null) && (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId() != null) && (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).hasPlayedBefore())) {

                                String playeruuid = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId().toString();

                                // Only a target not yet banned can be banned. Otherwise staff are
                                // told it is already banned.
                                if (!Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).isBanned()) {

                                    if (Cerberus.getUseEssentials()) {

                                        // With Essentials linked, a target holding
                                        // essentials.ban.exempt is refused before the cancellation
                                        // check.
                                        if (!Cerberus.getEssentials().getOfflineUser(message[1]).hasPermission("essentials.ban.exempt")) {

                                            if (!event.isCancelled()) {

                                                // Ban gets the sender, the full word array and
                                                // false. The startup backfill instead passes null
                                                // and true.
                                                new cerberus.api.player.Ban(sender, message, false).start();

                                            } else {

                                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.CANCEL", message[1]));
                                                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.CANCEL", message[1], playeruuid));

                                            }

                                        } else {

                                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.EXEMPT", message[1]));
                                            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.EXEMPT", message[1], playeruuid));

                                        }

                                    } else {

                                        if (!event.isCancelled()) {

                                            new cerberus.api.player.Ban(sender, message, false).start();

                                        } else {

                                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.CANCEL", message[1]));
                                            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.CANCEL", message[1], playeruuid));

                                        }

                                    }

                                } else {

                                    // Every online player with operator status or a notify
                                    // permission is told, and one log line is written per
                                    // recipient: three such players produce three identical lines.
                                    for(Player player : Cerberus.getthisServer().getOnlinePlayers()) {

                                        if ((player.isOp()) || (player.hasPermission("cerberus.notify")) || (player.hasPermission("cerberus.cerberus.notify"))) {

                                            player.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.ALREADYBANNED", message[1]));
                                            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.BAN.ALREADYBANNED", message[1], "Server"));

                                        }

                                    }

                                }

                            } else {

                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));

                            }

                        } else {

                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.BAN.SELF"));

                        }

                    } else if (message[0].equalsIgnoreCase("/kick")) {

                        if (!sender.getName().equalsIgnoreCase(message[1])) {

                            // The lookup result is kept in a variable, and the checks below reuse
                            // it.
                            OfflinePlayer player = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]);

                            if ((player != null) && (player.getUniqueId() != null) && (player.hasPlayedBefore())) {

                                // Only online targets can be kicked. For an offline one, the
                                // message gets the target name, the sender name and the target
                                // name again, and the log also gets the target UUID.
                                if (player.isOnline()) {

                                    String playeruuid = player.getUniqueId().toString();

                                    if (Cerberus.getUseEssentials()) {

                                        // The exemption is read from the Essentials offline user
                                        // even though the target is online at this point.
                                        if (!Cerberus.getEssentials().getOfflineUser(message[1]).hasPermission("essentials.kick.exempt")) {

                                            if (!event.isCancelled()) {

                                                new cerberus.api.player.Kick(sender, message, false).start();

                                            } else {

                                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.CANCEL", message[1]));
                                                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.CANCEL", message[1], playeruuid));

                                            }

                                        } else {

                                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.EXEMPT", message[1]));
                                            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.EXEMPT", message[1], playeruuid));

                                        }

                                    } else {

                                        if (!event.isCancelled()) {

                                            new cerberus.api.player.Kick(sender, message, false).start();

                                        } else {

                                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.CANCEL", message[1]));
                                            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.CANCEL", message[1], playeruuid));

                                        }

                                    }

                                } else {

                                    sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.NOTONLINE", player.getName(), sender.getName(), player.getName()));
                                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.KICK.NOTONLINE", player.getName(), player.getUniqueId().toString(), sender.getName(), player.getName()));

                                }

                            } else {

                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));

                            }

                        } else {

                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.KICK.SELF"));

                        }

                    } else if (message[0].equalsIgnoreCase("/mute") || message[0].equalsIgnoreCase("/unmute") || message[0].equalsIgnoreCase("/demute") || message[0].equalsIgnoreCase("/silence")) {

                        // All four mute words need Essentials, because mute state is read from it.
                        // Without it the sender only gets ESSENTIAL.ENABLE.
                        if (Cerberus.getUseEssentials()) {

                            if (!sender.getName().equalsIgnoreCase(message[1])) {

                                if ((Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]) != null) && (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId() != null) && (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).hasPlayedBefore())) {

                                    String playeruuid = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId().toString();

                                    // The exemption check comes before the state check, so an
                                    // exempt player can be neither muted nor unmuted here.
                                    if (!Cerberus.getEssentials().getOfflineUser(message[1]).hasPermission("essentials.mute.exempt")) {

                                        // The task depends on current state, not on the word
                                        // typed: "/unmute Steve" on an unmuted Steve starts Mute,
                                        // and "/mute Steve" on a muted Steve starts UnMute.
                                        if (!Cerberus.getEssentials().getOfflineUser(message[1]).isMuted()) {

                                            if (!event.isCancelled()) {

                                                new cerberus.api.player.Mute(sender, message, false).start();

                                            } else {

                                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.MUTE.CANCEL", message[1]));
                                                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.CANCEL", message[1], playeruuid));

                                            }

                                        } else {

                                            if (!event.isCancelled()) {

                                                new cerberus.api.player.UnMute(sender, message, false).start();

                                            } else {

                                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.UNMUTE.CANCEL", message[1]));
                                                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNMUTE.CANCEL", message[1], playeruuid));

                                            }

                                        }

                                    } else {

                                        sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.MUTE.EXEMPT", message[1]));
                                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.MUTE.EXEMPT", message[1], playeruuid));

                                    }

                                } else {

                                    sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));

                                }

                            } else {

                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.MUTE.SELF"));

                            }

                        } else {

                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("ESSENTIAL.ENABLE"));

                        }

                    } else if (message[0].equalsIgnoreCase("/unjail") || message[0].equalsIgnoreCase("/jail") || message[0].equalsIgnoreCase("/dejail")) {

                        if (Cerberus.getUseEssentials()) {

                            // Called before the jail count and jail list are read below.
                            Cerberus.getEssentialsApi().update();

                            if (!sender.getName().equalsIgnoreCase(message[1])) {

                                if ((Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]) != null) && (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId() != null) && (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).hasPlayedBefore())) {

                                    String playeruuid = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId().toString();

                                    // For a target not in jail, Jail starts only when a jail name
                                    // is given as the third word and it is in the jail list.
                                    // "/jail Steve" alone, or any command while no jails exist,
                                    // starts UnJail instead.
                                    if (!Cerberus.getEssentials().getOfflineUser(message[1]).isJailed()) {

                                        if ((message.length <= 2) || (Cerberus.getEssentialsApi().getJailsCount() <= 0)) {

                                            if (!event.isCancelled()) {

                                                new cerberus.api.player.UnJail(sender, message, false).start();

                                            } else {

                                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.UNJAIL.CANCEL", message[1]));
                                                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNJAIL.CANCEL", message[1], playeruuid));

                                            }

                                        } else {

                                            // A name missing from the list ends with the same
                                            // JAIL.CANCEL message and log as a cancelled event. No
                                            // task starts.
                                            if (Cerberus.getEssentialsApi().getJailsList().contains(message[2])) {

                                                if (!event.isCancelled()) {

                                                    new cerberus.api.player.Jail(sender, message, false).start();

                                                } else {

                                                    sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.JAIL.CANCEL", message[1]));
                                                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.JAIL.CANCEL", message[1], playeruuid));

                                                }

                                            } else {

                                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.JAIL.CANCEL", message[1]));
                                                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.JAIL.CANCEL", message[1], playeruuid));

                                            }

                                        }

                                    } else {

                                        // A target already in jail is released by any of the three
                                        // jail words, and any extra words are ignored.
                                        if (!event.isCancelled()) {

                                            new cerberus.api.player.UnJail(sender, message, false).start();

                                        } else {

                                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.UNJAIL.CANCEL", message[1]));
                                            Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNJAIL.CANCEL", message[1], playeruuid));

                                        }

                                    }

                                } else {

                                    sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));

                                }

                            } else {

                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.JAIL.SELF"));

                            }

                        } else {

                            sender.sendMessage(Cerberus.getLanguage().getMessage("ESSENTIAL.ENABLE"));

                        }

                    } else if (message[0].equalsIgnoreCase("/unban") || message[0].equalsIgnoreCase("/pardon")) {

                        if (!sender.getName().equalsIgnoreCase(message[1])) {

                            if ((Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]) != null) && (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId() != null) && (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).hasPlayedBefore())) {

                                String playeruuid = Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).getUniqueId().toString();

                                // Only a banned target can be unbanned. Otherwise the NOTUNBANNED
                                // message and log entry carry just the name.
                                if (Cerberus.getPlugin().getServer().getOfflinePlayer(message[1]).isBanned()) {

                                    if (!event.isCancelled()) {

                                        // UnBan gets the same sender, word array and false flag as
                                        // the other tasks started here.
                                        new cerberus.api.player.UnBan(sender, message, false).start();

                                    } else {

                                        sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.UNJAIL.CANCEL", message[1]));
                                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNJAIL.CANCEL", message[1], playeruuid));

                                    }

                                } else {

                                    sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.UNBAN.NOTUNBANNED", message[1]));
                                    Cerberus.getlog().write(Cerberus.getLanguage().getMessage("LOG.UNBAN.NOTUNBANNED", message[1]));

                                }

                            } else {

                                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.ERROR.DOESNTEXIST"));

                            }

                        } else {

                            sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.UNBAN.SELF"));

                        }

                    }

                }

            } else {

                // Sent to permitted players who are on the ignore list, whatever command they
                // typed.
                sender.sendMessage(Cerberus.getPrefix() + Cerberus.getLanguage().getMessage("EVENT.IGNOREMOD.ISINMOD"));

            }

        }

    }

}
