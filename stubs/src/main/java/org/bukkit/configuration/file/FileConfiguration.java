// Stand-in for Bukkit's FileConfiguration (stubs/): a configuration loaded from and saved to a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {

    /**
     * Bukkit's version also throws InvalidConfigurationException.
     */
    public void load(File file) throws IOException {
        load(new InputStreamReader(new FileInputStream(file), "UTF-8"));
    }

    public abstract void load(Reader reader) throws IOException;

    public abstract void save(File file) throws IOException;
}
