/*
 * Loads the plugin's language YAML from its bundled resources and answers message lookups from it.
 * The constructor picks the file named by the configured language and falls back to english.yml
 * when there is no such resource. getMessage then fills positional {n} placeholders with its
 * arguments.
 */
package cerberus.utilities;

import cerberus.Cerberus;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class lang {
    private final FileConfiguration messages = new YamlConfiguration();

    /*
     * Constructor: the language file named by general.lang, english when there is none.
     */
    public lang() {
        InputStream in = Cerberus.getPlugin().getResource(Cerberus.getConfiguration().getLanguage() + ".yml");
        if (in == null) {
            in = Cerberus.getPlugin().getResource("english.yml");
        }
        try {
            messages.load(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            Cerberus.getlog().write(e.toString());
        }
    }

    /*
     * The message for key, {0}, {1}, ... replaced by args in order.
     */
    public String getMessage(String key, String... args) {
        String message = messages.getString(key);
        for (int i = 0; i < args.length; i++) {
            // Each index is replaced in turn. For example, the text "{0} muted by {1}" with args
            // ("Bob", "Ann") becomes "Bob muted by Ann".
            message = message.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return message;
    }
}
