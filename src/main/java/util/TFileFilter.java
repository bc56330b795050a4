/*
 * Lets a Swing file chooser show only files whose detected plugin belongs to a given set, and
 * labels that set with its extensions.
 */
package util;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

import util.struct.DPath;

public class TFileFilter extends FileFilter {

	private String name;
	private ArrayList<Plugin> plugins = new ArrayList<Plugin>();
	
	public TFileFilter(String name, ArrayList<Plugin> plugins) {
		this.name = name;
		this.plugins = plugins;
	}
	
	public TFileFilter(Plugin plugin) {
		this.name = plugin.getName();
		plugins.add(plugin);
	}
	
	@Override
	public boolean accept(File f){
		// Directories pass so that the chooser can still open them.
		if(f.isDirectory())
			return true;
		
		// Each file is identified through DPath and matched by plugin id, not by its extension.
		DPath path = new DPath(f);
		for (Plugin plugin : plugins)
			if (path.getPlugin().getId().equals(plugin.getId()))
				return true;
		
		return false;
	}
	
	@Override
	public String getDescription() {
		// A set holding "Nitro Archive" reads "Nitro Archive (*.narc)"; the last comma is cut, and
		// an empty set shows "*.*".
		String desc = name + " (";
		
		if (plugins.size() > 0) {
			for (Plugin plugin : plugins)
				for (String ext : plugin.getExtensions())
					desc += "*" + ext + ",";
			
			desc = desc.substring(0, desc.length() - 1);
		}
		else desc += "*.*";
		
		return desc + ")";
	}
	
	public ArrayList<Plugin> getPlugins() { return plugins; }
}
