/*
 * Loads the plugin's settings from config.yml in the data folder, copying the bundled default out
 * of the jar the first time. It caches the language, the debug flag, the API token and the alert
 * level in fields. Load refreshes those fields from the file, and setToken writes a new token,
 * saves and reloads so the field and the file agree. getLevelConverted turns the level name into a
 * position on a five-step scale.
 */
package cerberus.utilities;

import cerberus.Cerberus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Config extends Thread {
    private File configFile;
    private FileConfiguration config;
    private String language = "english";
    private boolean debug = false;
    private String token = null;
    private String level = "green";
    /**
     * Level names in index order, White at 0 through Red at 4; getLevelConverted searches this
     * array.
     */
    private String[] slevel = new String[5] ;
    
    /* 
     * constructor
     */
    public Config() {
        slevel[0] ="White"; slevel[1] ="Green"; slevel[2] ="Yellow"; slevel[3] ="Orange"; slevel[4] ="Red";
        this.configFile = new File(Cerberus.getPlugin().getDataFolder(), "config.yml");
        this.config = new YamlConfiguration();
        if(!configFile.exists()){
            configFile.getParentFile().mkdirs();
            copy(Cerberus.getPlugin().getResource("config.yml"), configFile);
        }
        this.Load();
    }
    
    public void Save () {
        try {
            this.config.save(this.configFile);
        } catch (IOException e) {
            Cerberus.getlog().write(e.toString());
        }
    }
    
    public void Load () {
        try {
            this.config.load(this.configFile);
            // A key missing from the file replaces the field's default with null, or with false
            // for debug.
            this.language = this.config.getString("general.lang");
            this.debug = this.config.getBoolean("general.debug");
            this.token = this.config.getString("general.token");
            this.level = this.config.getString("general.level");
        } catch (Exception e) {
            Cerberus.getlog().write(e.toString());
        }
    }
    
     private void copy(InputStream in, File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while((len=in.read(buf))>0){
                out.write(buf,0,len);
            }
            out.close();
            in.close();    
        } catch (Exception e) {
            Cerberus.getlog().write(e.toString());
        }
    }
    
    public String getLanguage() {
        return this.language;
    }
    
    public Boolean getDebug() {
        return this.debug;
    }
    
    public String getToken() {
        return this.token;
    }
    
    public String getLevel() {
        return this.level;
    }
    
    /**
     * Returns the case-insensitive index of level in slevel, so "orange" gives 3. A level that
     * matches no name, including null, runs past all five entries and gives 5.
     */
    public int getLevelConverted() {
        int levelconvert = 0;
        for(String s : slevel) {
            if(s.equalsIgnoreCase(level)){ break; }
            levelconvert++;
        }
        return levelconvert;
    }
    
    public FileConfiguration getConfigfile() {
        return this.config;
    }
    
    public void setToken(String token) {
        this.token = token;
        this.config.set("general.token", token);
        // Saving and then loading rereads the cached fields from what was just written.
        Save();
        Load();
    }
    
}
