// Stand-in for Bukkit's JavaPlugin (stubs/): what the server gives a plugin, and its enabling.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;

public abstract class JavaPlugin {

    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private boolean enabled = false;

    public final void init(Server server, String name, File dataFolder, ClassLoader classLoader, Collection<String> commandNames) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        for (String command : commandNames) {
            commands.put(command, new PluginCommand(command));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public InputStream getResource(String filename) {
        return classLoader.getResourceAsStream(filename);
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** As Bukkit does: the flag first, then onEnable or onDisable. */
    public void setEnabled(boolean enabled) {
        // This method is public here; in Bukkit setEnabled is protected, and the server enables
        // plugins through its plugin loader.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }
}
