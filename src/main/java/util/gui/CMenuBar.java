/*
 * Builds the application's menu bar with File, Window and Help menus. The private CMenu adds
 * overloads that create items from plain text, from text with an icon, from an action id wrapped
 * in CItem, or as a check item bound to a CProperty option. The New and Open Recent submenus are
 * disabled, and their items carry no listeners.
 */
package util.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import util.CAction;
import util.CIcon;
import util.CProperty;

@SuppressWarnings("serial")
public class CMenuBar extends JMenuBar {

	public CMenuBar() {
		setMenu();
	}

	private void setMenu() {

		// File Menu
		CMenu menuFile = new CMenu("File");
		CMenu menuNew = new CMenu("New", CIcon.NEW);
		CMenu menuRecent = new CMenu("Open Recent...");
		menuFile.add(menuNew);
		menuFile.addSeparator();
		menuFile.add(CAction.SAVE);
		menuFile.addSeparator();
		menuFile.add(CAction.OPEN);
		menuFile.add(menuRecent);
		menuFile.addSeparator();
		menuFile.add(CAction.IMPORT);
		menuFile.add(CAction.EXPORT);
		menuFile.addSeparator();
		menuFile.add(CAction.EXIT);
		add(menuFile);

		//New
		menuNew.setEnabled(false);
		// These entries get only text and an icon, with no action attached.
		menuNew.add("Palette", CIcon.FILE_PALETTE);
		menuNew.add("Image", CIcon.FILE_IMAGE);
		menuNew.add("Map", CIcon.FILE_MAP);
		menuNew.add("Sprite Table", CIcon.FILE_CELL);
		menuNew.add("Sprite Animation", CIcon.FILE_IMAGEANIM);
		menuNew.addSeparator();
		menuNew.add("Texture", CIcon.FILE_TEXTURE);
		// Entries without an icon use the text-only overload, because add(String, CIcon) calls
		// getIcon on its icon argument.
		menuNew.add("Texture Animation");
		menuNew.add("Model", CIcon.FILE_MODEL);
		menuNew.add("Model Animation");
		menuNew.addSeparator();
		menuNew.add("Sound", CIcon.FILE_AUDIO);
		menuNew.add("Video", CIcon.FILE_VIDEO);
		menuNew.addSeparator();
		menuNew.add("Archive", CIcon.FILE_ARCHIVE);

		menuRecent.setEnabled(false);
		menuRecent.add("Clear Recent History");

		// Window Menu
		CMenu menuWindow = new CMenu("Window");
		// Each check item reads and writes one shared property, so the menu and any other view of
		// that property stay in step.
		menuWindow.addCheck("Info", CProperty.TOGGLE_INFO);
		menuWindow.addCheck("Frames", CProperty.TOGGLE_FRAMES);
		menuWindow.addSeparator();
		menuWindow.addCheck("Color", CProperty.TOGGLE_COLOR);
		add(menuWindow);

		// Help Menu
		CMenu menuHelp = new CMenu("Help");
		menuHelp.add(CAction.HELP);
		add(menuHelp);
	}

	private class CMenu extends JMenu {
		public CMenu(String text) {
			this(text, null);
		}

		/**
		 * The icon is optional; a null icon leaves the menu without one.
		 */
		public CMenu(String text, CIcon icon) {
			setText(text);
			if(icon != null) {
				setIcon(icon.getIcon());
			}
		}

		public JMenuItem add(String text) {
			return add(new JMenuItem(text));
		}

		public JMenuItem add(String text, CIcon icon) {
			return add(new JMenuItem(text, icon.getIcon()));
		}

		public JMenuItem add(int actionId) {
			return add(new CItem(actionId));
		}

		public JMenuItem addCheck(String text, CProperty.CPropertyOption property) {
			return add(new CCheckItem(text, property));
		}
	}

	private class CItem extends JMenuItem {
		public CItem(int actionId) {
			// Text, icon and enabled state come from the shared Action, so every component bound
			// to that action follows its changes.
			setAction(CAction.getAction(actionId));
		}
	}

	public class CCheckItem extends JCheckBoxMenuItem {
		public CCheckItem(String text, CProperty.CPropertyOption property) {
			setText(text);
			// The property's value must be a Boolean, or the cast fails when the item is built.
			setSelected((Boolean)property.getValue());

			property.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					// Changes made elsewhere are mirrored here. setSelected does not fire an
					// ActionEvent, so this does not write the value back and loop.
					setSelected((Boolean)evt.getNewValue());
				}
			});

			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// A user toggle is written to the property, which then notifies its other
					// listeners.
					property.setValue(isSelected());
				}
			});
		}
	}
}
