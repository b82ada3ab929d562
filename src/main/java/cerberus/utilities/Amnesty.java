/*
 * Keeps a persistent list of amnestied players in AmnestyList.yml under the plugin's data folder,
 * mapping each UUID string to a comment string. The constructor copies the bundled AmnestyList.yml
 * out of the plugin jar when the file is missing, loads it, and copies every top-level key and
 * value into an in-memory map. Add and Remove change the YAML and the map together, then save and
 * reload the file so the two stay in step.
 */
package cerberus.utilities;

import cerberus.Cerberus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Amnesty extends Thread {
    private final File AmnestyFile;
    private final FileConfiguration AmnestyConfig;
    private final Map<String, String> amnestyList = new HashMap<String, String>();
    
    /* 
     * Constructor
     */
    public Amnesty() {
        AmnestyFile = new File(Cerberus.getPlugin().getDataFolder(), "AmnestyList.yml");
        AmnestyConfig = new YamlConfiguration();
		
        if(!AmnestyFile.exists()){
            AmnestyFile.getParentFile().mkdirs();
            copy(Cerberus.getPlugin().getResource("AmnestyList.yml"), AmnestyFile);
        }
        
        this.Load();
        
        Cerberus.getlog().write("Get Players from Amnesty List");
        if (AmnestyConfig.getKeys(false) != null) {
            // getKeys(false) returns only top-level keys, so each entry must sit at the root of
            // the file.
            for (String key : AmnestyConfig.getKeys(false)) {
                if(key != null) {
                    String commentaire = AmnestyConfig.getString(key);
                    amnestyList.put(key,commentaire);
                    Cerberus.getlog().write("UUID: " + key);
                    Cerberus.getlog().write("commentaire: " + commentaire);
                }
            }
        }
        Cerberus.getlog().write("Load '" + amnestyList.size() + "' Players from Amnesty List");
    }
    
    public boolean Add(String uuid, String commentaire) {
        // A UUID already present returns false without touching the file.
        if(!amnestyList.containsKey(uuid)) {
            AmnestyConfig.set(uuid, commentaire);
            amnestyList.put(uuid,commentaire);
            this.Save();
            this.Load();
            return true;
        } else {
            return false;
        }
    }
    
    public boolean Remove(String uuid) {
        if(amnestyList.containsKey(uuid)) {
            // Setting a path to null removes it from the YAML before the save.
            AmnestyConfig.set(uuid,null);
            amnestyList.remove(uuid);
            this.Save();
            this.Load();
            return true;
        } else {
            return false;
        }
    }
    
    public void Save () {
		try {
			this.AmnestyConfig.save(this.AmnestyFile);
		} catch (IOException e) {
			Cerberus.getlog().write(e.toString());
		}
    }
    
    public void Load () {
        // Any load failure is only logged, not thrown.
        try {
            this.AmnestyConfig.load(this.AmnestyFile);
        } catch (Exception e) {
            Cerberus.getlog().write(e.toString());
        }
    }
     private void copy(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop that copies 1024 bytes at a
            // time.
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
            out.close();
            in.close();    
        } catch (Exception e) {
            Cerberus.getlog().write(e.toString());
        }
    }
    
    /**
     * Returns the live map, so changes a caller makes to it are not written to the file.
     */
    public Map<String, String> getList() {
        return this.amnestyList;
    }
}
