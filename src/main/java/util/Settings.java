/*
 * Holds the program's settings in one shared Properties object backed by settings.ini in the
 * working directory. loadSettings reads that file. After setLoaded(true), saveSetting rewrites the
 * whole file each time a value actually changes. Values of any type are stored in their string
 * form and turned back into numbers or booleans through Common.
 */
package util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class Settings extends Properties{

	private static Settings props = new Settings();
	
	// Returns keys in sorted order so the stored file is ordered
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
    public synchronized Enumeration keys() {
        
		Enumeration keysEnum = super.keys();
        Vector keyList = new Vector();
        
        while (keysEnum.hasMoreElements())
            keyList.add(keysEnum.nextElement());
        
        Collections.sort(keyList);
        return keyList.elements();
    }
    
    public void setProperty(String key, Object value) {
        // Storing "" + value turns null into the text "null".
        super.setProperty(key, "" + value);
    }
    
    public String getProperty(String key, Object defaultValue) {
        return super.getProperty(key, "" + defaultValue);
    }
    
	private static String propsPath = "settings.ini";
	private static boolean loadedState = false;
	
	public static Settings getInstance() {
		return props;
	}
	
	public static boolean isLoaded() {
		return loadedState;
	}
	
	public static void setLoaded(boolean loaded) {
		loadedState = loaded;
	}
	
	public static void loadSettings() {
		try (FileInputStream in = new FileInputStream(propsPath)) {
			props.load(in);
		}
		catch (IOException ex) {
			// A missing or unreadable file is replaced by one that holds the current settings.
			writeSettings();
		}
	}
	
	public static String loadSetting(String key, Object defaultValue) {
		key = Common.trimName(key);
		return props.getProperty(key, "" + defaultValue);
	}
	
	public static int loadInteger(String key, int defaultValue) {
		return Common.getInt(loadSetting(key, defaultValue));
	}
	
	public static boolean loadBoolean(String key, boolean defaultValue) {
		return Common.getBoolean(loadSetting(key, defaultValue));
	}
	
	public static void saveSetting(String key, Object value) {
		key = Common.trimName(key);
		// Saves only after loading is marked done and only when the value changes. A null value
		// for an absent key compares "null" with "null" and is not saved.
		if (isLoaded() && !loadSetting(key, null).equals("" + value)) {
			props.setProperty(key, value);
				
			writeSettings();
		}
	}
	
	/**
	 * Write errors are printed and otherwise ignored.
	 */
	public static void writeSettings() {
		try (FileOutputStream out = new FileOutputStream(propsPath)) {
			props.store(out, "Saved Settings");
		} catch (IOException ex) { ex.printStackTrace(); }
	}
}
