// Stand-in for Bukkit's PluginCommand (stubs/): a command that a plugin.yml declares, run by its executor;
// when the executor answers false, the sender gets the command's usage from plugin.yml, if it has one.
package org.bukkit.command;

public class PluginCommand extends Command {

    private CommandExecutor executor;
    private String usage;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        boolean success = executor != null && executor.onCommand(sender, this, label, args);
        if (!success && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return success;
    }
}
