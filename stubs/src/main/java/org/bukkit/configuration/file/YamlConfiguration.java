// Stand-in for Bukkit's YamlConfiguration (stubs/): YAML read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public void load(Reader reader) throws IOException {
        try {
            Object root = new Yaml().load(reader);
            // A YAML root that is not a mapping loads here as an empty configuration; Bukkit
            // rejects it with an InvalidConfigurationException.
            setAll(root instanceof Map ? (Map<?, ?>) root : Collections.emptyMap());
        } finally {
            reader.close();
        }
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            new Yaml(options).dump(toMap(), writer);
        } finally {
            writer.close();
        }
    }
}
