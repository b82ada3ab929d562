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
    private final FileConfiguration Amnesty;
    private final Map<String, String> amnestyList = new HashMap<String, String>();
    
    /* 
     * Constructor
     */
    public Amnesty() {
        AmnestyFile = new File(Cerberus.getPlugin().getDataFolder(), "AmnestyList.yml");
        Amnesty = new YamlConfiguration();
		
        if(!AmnestyFile.exists()){
            AmnestyFile.getParentFile().mkdirs();
            copy(Cerberus.getPlugin().getResource("AmnestyList.yml"), AmnestyFile);
        }
        
        this.Load();
        
        Cerberus.getlog().write("Get Players from Amnesty List");
        if (Amnesty.getKeys(false) != null) {
            for (String key : Amnesty.getKeys(false)) {
                if(key != null) {
                    String commentaire = Amnesty.getString(key);
                    amnestyList.put(key,commentaire);
                    Cerberus.getlog().write("UUID: " + key);
                    Cerberus.getlog().write("commentaire: " + commentaire);
                }
            }
        }
        Cerberus.getlog().write("Load '" + amnestyList.size() + "' Players from Amnesty List");
    }
    
    public boolean Add(String name, String commentaire) {
        if(!amnestyList.containsKey(name)) {
            Amnesty.set(name, commentaire);
            amnestyList.put(name,commentaire);
            this.Save();
            this.Load();
            return true;
        } else {
            return false;
        }
    }
    
    public boolean Remove(String name) {
        if(amnestyList.containsKey(name)) {
            Amnesty.set(name,null);
            amnestyList.remove(name);
            this.Save();
            this.Load();
            return true;
        } else {
            return false;
        }
    }
    
    public void Save () {
		try {
			this.Amnesty.save(this.AmnestyFile);
		} catch (IOException e) {
			Cerberus.getlog().write(e.toString());
		}
    }
    
    public void Load () {
        try {
            this.Amnesty.load(this.AmnestyFile);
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
    
    public Map<String, String> getList() {
        return this.amnestyList;
    }
}
