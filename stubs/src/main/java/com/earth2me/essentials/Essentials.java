// Stand-in for the Essentials plugin (stubs/): its users' mute and jail, and the commands that set them.
// Its jails are named in plugins/Essentials/jail.yml, under "jails:".
package com.earth2me.essentials;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Essentials extends JavaPlugin implements CommandExecutor {

    public static final List<String> COMMANDS = Arrays.asList("mute", "unmute", "demute", "silence", "jail", "unjail", "dejail");

    /**
     * Users live only in this map, keyed by lower-cased name, so mute and jail flags last only as
     * long as this object. Essentials keeps its user data in files.
     */
    private final Map<String, User> users = new HashMap<String, User>();

    @Override
    public void onEnable() {
        for (String command : COMMANDS) {
            getCommand(command).setExecutor(this);
        }
    }

    public User getUser(String name) {
        User user = users.get(name.toLowerCase());
        if (user == null) {
            user = new User(getServer().getOfflinePlayer(name));
            users.put(name.toLowerCase(), user);
        }
        return user;
    }

    public User getOfflineUser(String name) {
        return getUser(name);
    }

    /** The mute commands toggle the mute, /jail NAME JAIL jails in a known jail, /unjail and /dejail release. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return false;
        }
        User user = getUser(args[0]);
        if (command.getName().equals("jail") && (args.length < 2 || !isJail(args[1]))) {
            sender.sendMessage("No such jail.");
        } else if (command.getName().equals("jail") || command.getName().equals("unjail") || command.getName().equals("dejail")) {
            // Only a flag changes here; Essentials also teleports a jailed online player to the
            // jail.
            user.jailed = command.getName().equals("jail");
            sender.sendMessage(args[0] + (user.jailed ? " is jailed." : " is released."));
        } else {
            user.muted = !user.muted;
            sender.sendMessage(args[0] + (user.muted ? " is muted." : " is unmuted."));
        }
        return true;
    }

    private boolean isJail(String name) {
        YamlConfiguration jails = new YamlConfiguration();
        try {
            jails.load(new File(getDataFolder(), "jail.yml"));
        } catch (IOException e) {
            return false;
        }
        return jails.get("jails." + name) != null;
    }
}
