/*
 * Builds the main application frame around a desktop and menu bar, restores its bounds, extended
 * state and per-panel layout from Settings, and keeps those settings current while the user works.
 * The constructor runs in a fixed order: components first, so loadSettings can walk the desktop's
 * panels; then the listeners; then the stored values, which replace the hard-coded location and
 * size; and only then is the frame shown. saveSettings writes the same keys back in one pass.
 */
package ctool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.BorderFactory;
import javax.swing.JFrame;

import util.CIcon;
import util.Common;
import util.Settings;
import util.gui.CDesktop;
import util.gui.CMenuBar;
import util.gui.CStatusBar;
import util.gui.panels.CPanel;

public class CWindow extends JFrame {
	
	private CDesktop desktop;
	private CMenuBar menuBar;
	private CStatusBar statusBar;
	
	public CWindow() {
		initComponents();
		// These bounds are passed to loadSettings as fallback values, so they shape the window
		// only when no stored values are found.
		setLocation(290,100);
		setSize(896,649);
		setIconImage(CIcon.FILE_ROOT.getImage());
		listeners();
		loadSettings();
		desktop.setOpened(false);
		setVisible(true);
	}

	private void initComponents() {
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setTitle("Console Tool 3.0");
		menuBar = new CMenuBar();
		menuBar.setBackground(new Color(100,100,100));
		menuBar.setBorder(BorderFactory.createMatteBorder(0,0,1,0,new Color(100,100,100)));
		setJMenuBar(menuBar);
		desktop = new CDesktop(this);
		add(desktop,BorderLayout.CENTER);
	}
	
	private void listeners() {
		addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent e) {
				Settings.saveSetting("window-state",e.getNewState());
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				// Size and position are saved only in the NORMAL state, so a maximized or
				// iconified frame never overwrites the restored bounds that loadSettings applies
				// before the stored extended state.
				if (getThis().getExtendedState() == NORMAL) {
					Settings.saveSetting("window-width",getThis().getWidth());
					Settings.saveSetting("window-height",getThis().getHeight());
				}
			}
			public void componentMoved(ComponentEvent e) {
				if (getThis().getExtendedState() == NORMAL) {
					Settings.saveSetting("window-x",getThis().getX());
					Settings.saveSetting("window-y",getThis().getY());
				}
			}
		});
	}
	
	private void loadSettings() {
		Settings.setLoaded(false);
		int windowWidth = Settings.loadInteger("window-width",getWidth());
		int windowHeight = Settings.loadInteger("window-height",getHeight());
		int windowX = Settings.loadInteger("window-x",getX());
		int windowY = Settings.loadInteger("window-y",getY());
		int windowState = Settings.loadInteger("window-state",getExtendedState());
		// Bounds come before the extended state, so they become the normal bounds that a maximized
		// window returns to when restored.
		setBounds(windowX,windowY,windowWidth,windowHeight);
		setExtendedState(windowState);
		// Each panel's current size and dock, bar and group serve as fallbacks when nothing is
		// stored under its trimmed name.
		for (CPanel panel : desktop.getPanels()) {
			String name = Common.trimName(panel.getName());
			int dock = Settings.loadInteger(name+".dock",panel.getDock());
			int bar = Settings.loadInteger(name+".bar",panel.getBar());
			int group = Settings.loadInteger(name+".group",panel.getGroup());
			int width = Settings.loadInteger(name+".width",panel.getWidth());
			int height = Settings.loadInteger(name+".height",panel.getHeight());
			panel.setSize(new Dimension(width,height));
			panel.setLocation(dock,bar,group);
		}
		// Selection and enablement are applied in a second pass, after every panel has been sized
		// and placed. A panel is unselected and enabled unless stored otherwise.
		for (CPanel panel : desktop.getPanels()) {
			String name = Common.trimName(panel.getName());
			boolean selected = Settings.loadBoolean(name+".selected",false);
			boolean enabled = Settings.loadBoolean(name+".enabled",true);
			panel.setSelected(selected);
			panel.setEnabled(enabled);
		}
		Settings.setLoaded(true);
	}
	
	/**
	 * Unlike the listeners, this writes the bounds whatever the extended state is, and it prefixes
	 * the per-panel keys with the raw panel name.
	 */
	public void saveSettings() {
		Settings.saveSetting("window-x",this.getX());
		Settings.saveSetting("window-y",this.getY());
		Settings.saveSetting("window-width",this.getWidth());
		Settings.saveSetting("window-height",this.getHeight());
		Settings.saveSetting("window-state",this.getExtendedState());
		for (CPanel panel : desktop.getPanels()) {
			String name = panel.getName();
			Settings.saveSetting(name+".dock",panel.getDock());
			Settings.saveSetting(name+".bar",panel.getBar());
			Settings.saveSetting(name+".group",panel.getGroup());
			Settings.saveSetting(name+".selected",panel.isSelected());
			Settings.saveSetting(name+".enabled",panel.isEnabled());
			Settings.saveSetting(name+".width",panel.getSize().width);
			Settings.saveSetting(name+".height",panel.getSize().height);
		}
	}
	
	/**
	 * Lets the anonymous listeners reach the frame, since this inside them refers to the listener
	 * object.
	 */
	private CWindow getThis() {
		return this;
	}
	
	public CDesktop getDesktop() {
		return desktop;
	}
	
	public CMenuBar getMenu() {
		return menuBar;
	}
	
	public CStatusBar getStatus() {
		return statusBar;
	}
	
}
