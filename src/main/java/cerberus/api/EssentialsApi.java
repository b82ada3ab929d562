/*
 * Keeps a growing list of jail names read from jail.yml in the Essentials plugin's data folder.
 * The constructor loads it once, and each later update re-reads the file and appends only names
 * not yet seen, logging each one. Jails removed from the file therefore stay listed, and the count
 * only rises.
 */
package cerberus.api;

import cerberus.Cerberus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class EssentialsApi extends Thread {

    private int jailscount = 0;
    private List<String> jailsname = new ArrayList<String>();
    private File JailFile;
    private final FileConfiguration Jailconfig = new YamlConfiguration();

    public EssentialsApi() {
        this.JailFile = new File(Cerberus.getEssentials().getDataFolder(), "jail.yml");
        update();
    }

    public void update() {
        if (this.JailFile.exists()) {
            try {
                this.Jailconfig.load(this.JailFile);
                // With no jails section the lookup yields null, the loop throws, and the catch
                // below logs it.
                for (String name : this.Jailconfig.getConfigurationSection("jails").getKeys(false)) {
                    if (!this.jailsname.contains(name)) {
                        this.jailsname.add(name);
                        this.jailscount++;
                        Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ESSENTIAL.API.ADD", name));
                    }
                }
            } catch (Exception e) {
                Cerberus.getlog().write(Cerberus.getLanguage().getMessage("ERROR", "-", e.toString()));
            }
        }
    }

    public int getJailsCount() {
        return this.jailscount;
    }

    public List<String> getJailsList() {
        return this.jailsname;
    }
}
