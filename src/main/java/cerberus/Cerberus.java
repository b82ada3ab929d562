/*
 * Bukkit plugin entry point that, on online-mode servers only, builds the shared services and
 * registers the command executor and listeners. It also links the Essentials plugin when present
 * and exposes every service through static getters, so other classes reach the single instances
 * set here. When no token is stored, it registers the server through the Api, saves the returned
 * token, and starts a Ban, Mute or Jail task for each offline player already punished locally. The
 * static fields stay null until onEnable reaches its online-mode branch.
 */
package cerberus;

import cerberus.api.Api;
import cerberus.api.EssentialsApi;
import cerberus.utilities.Amnesty;
import cerberus.utilities.Config;
import cerberus.utilities.Log;
import cerberus.utilities.lang;

import com.earth2me.essentials.Essentials;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class Cerberus extends JavaPlugin implements Listener {

    /**
     * Set only in the online-mode branch of onEnable, as are the other static services below, so
     * their getters return null before that or on offline-mode servers.
     */
    private static Server server = null;
    private static lang language;
    private EventPreprocess EventListener;
    private CommandPreprocess CommandPreprocess;
    private static Api Api;
    private static Log log;
    private static Cerberus Plugin;
    private static Config Config;
    private static Amnesty Amnesty;
    private static command Command;
    private static final String version = "1.0";
    private static final String languageVersion = "0.1";
    private static Essentials Essentials;
    private static EssentialsApi EssentialsApi;
    private static boolean UseEssentials = false;
    /**
     * UUIDs whose commands CommandPreprocess answers with a notice instead of handling them;
     * addIgnoredCommand and removeIgnoredCommand keep each UUID in it at most once.
     */
    private static final List<UUID> ignoreCommand = new ArrayList<UUID>();

    @Override
    public void onDisable() {

        // Api is assigned only in the online-mode branch of onEnable, so it is null here after the
        // offline-mode path.
        if (Api != null) {

            Api.interrupt();

        }

    }

    @Override
    public void onEnable() {

        // On an offline-mode server nothing is initialised: the banner and a notice are printed
        // and the plugin disables itself.
        if(getServer().getOnlineMode()) {

            getServer().getPluginManager().registerEvents(this, this);

            Plugin = this;

            Config = new Config();

            log = new Log();

            language = new lang();

            Amnesty = new Amnesty();

            server = this.getServer();

            Api = new Api();

            // One executor instance serves all three command aliases registered below.
            Command = new command();

            // Event

            EventListener = new EventPreprocess();

            CommandPreprocess = new CommandPreprocess();

            // Command

            getCommand("cerberus").setExecutor(Command);

            getCommand("cerb").setExecutor(Command);

            getCommand("cr").setExecutor(Command);

            getServer().getPluginManager().registerEvents(EventListener, this);

            // Essentials is linked only when it is enabled and the lookup returns a non-null
            // instance. UseEssentials and EssentialsApi stay false and null otherwise, and the
            // command branches test UseEssentials before touching either.
            if (Bukkit.getServer().getPluginManager().isPluginEnabled("Essentials")) {

                Essentials = (Essentials) Bukkit.getServer().getPluginManager().getPlugin("Essentials");

                if (Essentials != null) {

                    UseEssentials = true;

                    log.write(language.getMessage("ESSENTIAL.LINKED"));

                    EssentialsApi = new EssentialsApi();

                }

            }

            getServer().getPluginManager().registerEvents(CommandPreprocess, this);

            // Registration runs only while the configuration holds no token. Once setToken stores
            // one, this block is skipped whenever getToken returns it.
            if (getConfiguration().getToken() == null) {

                // Each argument is a ready "&key=value" fragment. A null Result is treated as no
                // reply. Otherwise its "status" selects between reading "response" and reporting
                // "errorCode" and "errorMessage".
                Map<String, ?> Result = Api.getMethod("OnNewServerRegister", "&ip=" + server.getIp(), "&port=" + server.getPort(), "&serveurname=" + server.getServerName(), "&sid=" + server.getServerId());

                if (Result != null) {

                    String Statut = (String) Result.get("status");

                    if (Statut.equalsIgnoreCase("success")) {

                        Map<String, String> response = (Map<String, String>) Result.get("response");

                        String Token = response.get("Token");

                        // The token issued by the Api replaces the missing one, so the check above
                        // is false from now on.
                        getConfiguration().setToken(Token);

                        log.write(language.getMessage("EVENT.REGISTERSERVER.SUCCEFUL"));
                        log.write(language.getMessage("EVENT.BANNEDLIST.GETTINGINFORMATION"));
                        log.write(language.getMessage("EVENT.REGISTERSERVER.SUCCEFUL"));
                        log.write(language.getMessage("EVENT.BANNEDLIST.GETTINGINFORMATION"));

                        // Counters for the summary lines logged after the loop. For example, 2
                        // banned players and 1 muted player log 2, 1 and 0.
                        int ban = 0;
                        int mute = 0;
                        int jail = 0;

                        // Backfill of existing punishments: each locally banned offline player
                        // gets a Ban task with a null sender and the flag true, unlike the command
                        // path, which passes the player and false.
                        for (OfflinePlayer player : server.getOfflinePlayers()) {

                            if (player.isBanned()) {

                                new cerberus.api.player.Ban(null, new String[] { "ban", player.getName() }, true).start();

                                ban++;

                            }

                            // Mute and jail state exists only in Essentials, so those checks are
                            // skipped without it and their counters stay 0.
                            if (UseEssentials) {

                                if (getEssentials().getUser(player.getName()).isMuted())  {

                                    new cerberus.api.player.Mute(null, new String[] { "mute", player.getName() }, true).start();

                                    mute++;

                                }

                                if (getEssentials().getUser(player.getName()).isJailed()) {

                                    new cerberus.api.player.Jail(null, new String[] { "jail", player.getName() }, true).start();

                                    jail++;

                                }

                            }

                        }

                        // The counts are turned into strings with + "" because getMessage receives
                        // its placeholder values as strings here.
                        log.write(language.getMessage("EVENT.BANNEDLIST.DONE", ban + ""));
                        log.write(language.getMessage("EVENT.MUTEDLIST.DONE", mute + ""));
                        log.write(language.getMessage("EVENT.JAILEDLIST.DONE", jail + ""));

                    } else {

                        // A non-success status logs the server's error code and message, then
                        // disables the plugin.
                        log.write(language.getMessage("ERROR", Result.get("errorCode").toString(), Result.get("errorMessage").toString()));

                        this.setEnabled(false);

                    }

                } else {

                    // No usable reply from the registration call, so the plugin disables itself.
                    log.write(language.getMessage("EVENT.REGISTERSERVER.ERROR"));

                    this.setEnabled(false);

                }

            }

            // Printed after the registration block on every online-mode start, including the paths
            // above that called setEnabled(false).
            System.out.print("\n\n" +
                    "                            /\\_/\\____,\n" +
                    "                  ,___/\\_/\\ \\  ~     /\n" +
                    "                  \\     ~  \\ )   XXX\n" +
                    "                    XXX     /    /\\_/\\___,\n" +
                    "                       \\o-o/-o-o/   ~    /\n" +
                    "                        ) /     \\    XXX\n" +
                    "                       _|    / \\ \\_/\n" +
                    "                    ,-/   _  \\_/   \\\n" +
                    "                   / (   /____,__|  )\n" +
                    "                  (  |_ (    )  \\) _|\n" +
                    "                 _/ _)   \\   \\__/   (_\n" +
                    "         b'ger  (,-(,(,(,/      \\,),),)\n\n");

            log.write("[Cerberus] Synchronized with Cerberus.");

        } else {

            System.out.print("\n\n" +
                    "                            /\\_/\\____,\n" +
                    "                  ,___/\\_/\\ \\  ~     /\n" +
                    "                  \\     ~  \\ )   XXX\n" +
                    "                    XXX     /    /\\_/\\___,\n" +
                    "                       \\o-o/-o-o/   ~    /\n" +
                    "                        ) /     \\    XXX\n" +
                    "                       _|    / \\ \\_/\n" +
                    "                    ,-/   _  \\_/   \\\n" +
                    "                   / (   /____,__|  )\n" +
                    "                  (  |_ (    )  \\) _|\n" +
                    "                 _/ _)   \\   \\__/   (_\n" +
                    "         b'ger  (,-(,(,(,/      \\,),),)\n\n");

            System.out.print("[Cerberus] Your server isn't in Online Mode. Sorry but this plugin can support only Online Mode version.");

            this.setEnabled(false);

        }

    }

    public static String getPrefix() {

        // Ends with DARK_GRAY, so any message text appended after the prefix is shown in gray.
        return ChatColor.DARK_PURPLE + "[Cerberus]" + ChatColor.DARK_GRAY;

    }

    public static Api getApi() {

        return Api;

    }

    public static lang getLanguage() {

        return language;

    }

    public static Config getConfiguration() {

        return Config;

    }

    public static Log getlog() {

        return log;

    }

    public static Cerberus getPlugin() {

        return Plugin;

    }

    public static Amnesty getAmnesty() {

        return Amnesty;

    }

    public static String getVersion() {

        return version;

    }

    public static String getLanguageVersion() {

        return languageVersion;

    }

    public static Essentials getEssentials() {

        return Essentials;

    }

    public static EssentialsApi getEssentialsApi() {

        return EssentialsApi;

    }

    public static boolean getUseEssentials() {

        return UseEssentials;

    }

    public static Server getthisServer() {

        return server;

    }

    /**
     * Returns the live list itself, so changes made by callers through it skip the duplicate check
     * in addIgnoredCommand.
     */
    public static List<UUID> getIgnoredCommand() {

        return ignoreCommand;

    }

    public static boolean isIgnoredCommand(UUID uuid) {

        return ignoreCommand.contains(uuid);

    }

    public static void removeIgnoredCommand(UUID uuid) {

        // The contains check makes removing an absent UUID a no-op.
        if (ignoreCommand.contains(uuid)) {

            ignoreCommand.remove(uuid);

        }

    }

    public static void addIgnoredCommand(UUID uuid) {

        // Adds only when absent, so repeated calls never store the same UUID twice.
        if (!ignoreCommand.contains(uuid)) {

            ignoreCommand.add(uuid);

        }

    }

}
