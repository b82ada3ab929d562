// Stand-in for a Bukkit server (stubs/): loads plugins from their plugin.yml and drives them from console lines
// (join, quit, op, deop, NAME /command, /command, reload, stop). No world, no network: players are names.
package org.bukkit;

import com.earth2me.essentials.Essentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    private final File folder;
    private final Properties properties = new Properties();
    private final PluginManager pluginManager = new PluginManager();
    /** Read by the plugin's report threads too: its accessors are synchronized. */
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            System.out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server working in folder: its server.properties, when present, and its plugins/ folder. */
    public Server(File folder) throws IOException {
        this.folder = folder;
        File file = new File(folder, "server.properties");
        if (file.exists()) {
            InputStream in = new FileInputStream(file);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        }
        // Each new server replaces the one Bukkit.getServer returns in this stub, unlike Bukkit,
        // whose setServer throws once a server is set.
        Bukkit.setServer(this);
    }

    /** Loads and enables the plugin that the plugin.yml in loader describes. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        YamlConfiguration description = new YamlConfiguration();
        description.load(new InputStreamReader(loader.getResourceAsStream("plugin.yml"), "UTF-8"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader).newInstance();
        ConfigurationSection commands = description.getConfigurationSection("commands");
        load(plugin, description.getString("name"), loader, commands.getKeys(false));
        for (String command : commands.getKeys(false)) {
            plugin.getCommand(command).setUsage(commands.getString(command + ".usage"));
        }
        return plugin;
    }

    public void loadEssentials() {
        load(new Essentials(), "Essentials", Essentials.class.getClassLoader(), Essentials.COMMANDS);
    }

    private JavaPlugin load(JavaPlugin plugin, String name, ClassLoader loader, Collection<String> commands) {
        plugin.init(this, name, new File(new File(folder, "plugins"), name), loader, commands);
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public boolean getOnlineMode() {
        return Boolean.parseBoolean(properties.getProperty("online-mode", "true"));
    }

    public String getIp() {
        return properties.getProperty("server-ip", "");
    }

    public int getPort() {
        return Integer.parseInt(properties.getProperty("server-port", "25565"));
    }

    public String getServerName() {
        return properties.getProperty("server-name", "Unknown Server");
    }

    public String getServerId() {
        return properties.getProperty("server-id", "unnamed");
    }

    /**
     * A fixed name in this stub, unlike Bukkit, where getName gives the name of the server
     * implementation.
     */
    public String getName() {
        return "Stand-in";
    }

    /** The player of that name, known or not: the same one for the same name. */
    public synchronized Player getOfflinePlayer(String name) {
        Player player = players.get(name.toLowerCase());
        if (player == null) {
            player = new Player(name);
            players.put(name.toLowerCase(), player);
        }
        return player;
    }

    public synchronized OfflinePlayer[] getOfflinePlayers() {
        List<OfflinePlayer> played = new ArrayList<OfflinePlayer>();
        for (Player player : players.values()) {
            if (player.hasPlayedBefore()) {
                played.add(player);
            }
        }
        return played.toArray(new OfflinePlayer[0]);
    }

    public synchronized Collection<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<Player>();
        for (Player player : players.values()) {
            if (player.isOnline()) {
                online.add(player);
            }
        }
        return online;
    }

    /** A login: the plugins' listeners may refuse it, and the server refuses a banned player. */
    public boolean join(String name) {
        Player player = getOfflinePlayer(name);
        AsyncPlayerPreLoginEvent event = new AsyncPlayerPreLoginEvent(name, InetAddress.getLoopbackAddress(), player.getUniqueId());
        pluginManager.callEvent(event);
        if (event.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED && player.isBanned()) {
            event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, "You are banned from this server.");
        }
        if (event.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            System.out.println(name + " was refused: " + ChatColor.stripColor(event.getKickMessage()));
            return false;
        }
        // No PlayerLoginEvent or PlayerJoinEvent is called in this stub, unlike Bukkit, which
        // calls both for a login that gets through.
        player.setOnline(true);
        System.out.println(name + " joined the game");
        return true;
    }

    public void quit(String name) {
        Player player = getOfflinePlayer(name);
        if (player.isOnline()) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
            player.setOnline(false);
            System.out.println(name + " left the game");
        }
    }

    /** A command line typed by a player (after its PlayerCommandPreprocessEvent) or by the console. */
    public void command(CommandSender sender, String line) {
        // Console lines call no event in this stub, unlike Bukkit, which calls a
        // ServerCommandEvent for them, so listeners never see console commands here.
        if (sender instanceof Player) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent((Player) sender, line);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return;
            }
        }
        String[] words = line.substring(1).split(" ");
        String label = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null && plugin.isEnabled()) {
                command.execute(sender, label, args);
                return;
            }
        }
        if (!Arrays.asList("ban", "pardon", "unban", "kick").contains(label)) {
            sender.sendMessage("Unknown command.");
            return;
        }
        if (!sender.isOp() || args.length == 0) {
            sender.sendMessage(sender.isOp() ? "Usage: /" + label + " NAME" : "You do not have permission.");
            return;
        }
        Player target = getOfflinePlayer(args[0]);
        if (!label.equals("kick")) {
            target.setBanned(label.equals("ban"));
        } else if (!target.isOnline()) {
            sender.sendMessage("That player cannot be found.");
        }
        if (!label.equals("pardon") && !label.equals("unban") && target.isOnline()) {
            quit(target.getName());
            System.out.println(target.getName() + " was kicked");
        }
    }

    /**
     * Reload disables and enables the same plugin objects in this stub, unlike Bukkit, which
     * unloads the plugins and loads them anew from their jars.
     */
    public void reload() {
        stop();
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    public void stop() {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            pluginManager.disablePlugin(plugin);
        }
    }

    /** One console line. */
    public void run(String line) {
        String[] words = line.trim().split(" ", 2);
        if (words[0].startsWith("/")) {
            command(console, line.trim());
        } else if (words[0].equals("reload")) {
            reload();
        } else if (words.length < 2) {
            System.out.println("Lines: join NAME, quit NAME, op NAME, deop NAME, NAME /command, /command, reload, stop");
        } else if (words[0].equals("join")) {
            join(words[1]);
        } else if (words[0].equals("quit")) {
            quit(words[1]);
        } else if (words[0].equals("op") || words[0].equals("deop")) {
            getOfflinePlayer(words[1]).setOp(words[0].equals("op"));
        } else if (!getOfflinePlayer(words[0]).isOnline()) {
            System.out.println(words[0] + " is not online");
        } else {
            command(getOfflinePlayer(words[0]), words[1]);
        }
    }

    /** Arguments: the plugin jars to load, and "essentials" to load the Essentials stand-in before them. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        if (Arrays.asList(args).contains("essentials")) {
            server.loadEssentials();
        }
        for (String arg : args) {
            if (arg.endsWith(".jar")) {
                server.load(new URLClassLoader(new URL[] { new File(arg).toURI().toURL() }, Server.class.getClassLoader()));
            }
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                server.run(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.stop();
    }
}
