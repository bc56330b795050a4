/*
 * Picks file chooser icons from the plugin detected for each file.
 */
package util;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

import util.struct.DPath;

public class TFileView extends FileView {
	@Override
	public Icon getIcon(File file) {
		DPath path = new DPath(file);
		
		Icon icon = null;
		// Shortcuts, drive roots and Desktop get null, which leaves their icon to the chooser's
		// default view. For other files each later check overrides the earlier ones, so a
		// directory always shows the folder icon.
		if (!file.getPath().endsWith(".lnk") && 
			!file.getPath().endsWith(":\\") && 
			!file.getPath().endsWith("Desktop")) {
			if (file.isFile())
				icon = CIcon.FILE_BLANK.getIcon();
			if (path.getPlugin().getIcon() != null)
				icon = path.getPlugin().getIcon().getIcon();
			if(file.isDirectory())
				icon = CIcon.FILE_FOLDER.getIcon();
		}
		
		return icon;
	}
}
