/*
 * Hosts a set of panels in one layered pane and shows them one at a time, with a strip of tabs
 * above and a minimize/close button box at the top right. The panels list fixes the order: each
 * panel's index, each tab's index and the order returned by getTabs all follow it, and checkPanels
 * rewrites the indices after a removal or a move. Selection is held in selectPanel, and
 * setSelected clears the flag on every panel before it marks the new one. When the panel pane
 * loses its last child, the group asks its parent dock to remove it. The frame is painted from
 * nine static slices of one image, and the height of the top slice also sets the top inset.
 */
package util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JLayeredPane;

import util.CImageIcon;
import util.Common;
import util.gui.panels.CPanel;

@SuppressWarnings("serial")
public class CGroup extends JLayeredPane {

	private JLayeredPane panelPane;
	private JLayeredPane disablePane;
	private CTabPane tabPane;
	private CGroupButtonBox buttonBox;

	/**
	 * Location triple copied onto every panel through setPanels and printed by toString.
	 */
	private int dock;
	private int bar;
	private int group;

	/**
	 * Last position found by getSelectedIndex, starting at 0. It is returned unchanged when
	 * selectPanel is no longer in the list.
	 */
	private int selectIndex;
	private CPanel selectPanel;
	/**
	 * The top inset is the top slice height plus one, so the panel area starts below the tab
	 * strip. The static t is already loaded here because class initialization runs before any
	 * instance is built.
	 */
	private Insets insets = new Insets(t.getHeight() + 1, 3, 3, 3);

	/**
	 * Order of this list is the panel order; tab lookup and tab ordering are derived from it.
	 */
	private ArrayList<CPanel> panels = new ArrayList<CPanel>();

	/**
	 * getMinimumSize is overridden, so the preferred and current size start from its computed
	 * value, not from the stored 320x240. With no selected panel and no parent yet, that value is
	 * the insets alone.
	 */
	public CGroup(int dock, int bar, int group) {
		this.dock = dock;
		this.bar = bar;
		this.group = group;

		tabPane = new CTabPane();
		panelPane = new JLayeredPane();
		buttonBox = new CGroupButtonBox(CButtonBox.MIN_CLOSE);

		add(buttonBox);
		add(tabPane);
		add(panelPane);

		setMinimumSize(new Dimension(320, 240));
		setPreferredSize(getMinimumSize());
		setSize(getPreferredSize());

		// Must run after the three child panes exist, because the layout and the container
		// listener use them.
		listeners();
	}

	private void listeners() {
		setLayout(new LayoutManager() {
			@Override
			public void addLayoutComponent(String name, Component comp) {

			}

			@Override
			public void removeLayoutComponent(Component comp) {

			}

			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return getPreferredSize();
			}

			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return getMinimumSize();
			}

			@Override
			public void layoutContainer(Container parent) {
				// The tab strip leaves 25 px on the right for the button box. For example, a
				// 320-wide group with side insets of 3 gives 320 - 3 - 3 - 25 = 289.
				tabPane.setBounds(insets.left, 4, getWidth() - insets.left - insets.right - 25, t.getHeight() - 4);
				tabPane.doLayout();

				panelPane.setBounds(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);

				buttonBox.setLocation(getWidth() - buttonBox.getWidth() - insets.right, 3);

				// Only the selected panel is stretched to the panel pane's width; its own height
				// is kept.
				if(selectPanel != null) {
					selectPanel.setSize(panelPane.getWidth(), selectPanel.getHeight());
					selectPanel.revalidate();
				}
			}

		});

		panelPane.addContainerListener(new ContainerAdapter() {
			// Remove Group when empty
			public void componentRemoved(ContainerEvent e) {
				if(e.getContainer().getComponentCount() == 0) {
					getParentDock().removeGroup(getThis());
				} else {
					// Reselects by the cached index, clamped to the last panel. With three panels
					// and the selected third one removed, cached index 2 becomes 1.
					setSelectedIndex(getSelectedIndex());
				}
			}
		});
	}

	public String toString() {
		return "Group: " + CDock.getName(dock) + "-" + bar + "-" + group;
	}

	/**
	 * Adds the insets to the selected panel's size. A 300x200 panel gives 306 wide and 200 plus
	 * the top inset plus 3 tall.
	 */
	public Dimension getMinimumSize() {
		Dimension size = new Dimension(0, 0);
		if(selectPanel != null) {
			Dimension panelSize = selectPanel.getSize();

			if(panelSize.width > size.width) {
				size.width = panelSize.width;
			}
			if(panelSize.height > size.height) {
				size.height = panelSize.height;
			}
		}
		size.width += insets.left + insets.right;
		size.height += insets.top + insets.bottom;

		// width override
		CDock parent = (CDock)getParent();
		// The parent is cast to CDock, so any other container type as parent throws a
		// ClassCastException.
		if(parent != null) {
			// In TOP and BOTTOM docks the width always follows the dock's inner width, whatever the
			// panel needs.
			if(dock == CDesktop.TOP || dock == CDesktop.BOTTOM) {
				size.width = parent.getInnerSize().width;
			}
		}
		return size;
	}

	/**
	 * The panel is detached from its old group first, which reindexes that group. addTab
	 * dereferences getDesktop(), so this group must already sit in a dock that has a desktop.
	 */
	public void addPanel(CPanel panel) {
		if(panel.getParentGroup() != null) {
			panel.getParentGroup().removePanel(panel);
		}

		panel.setLocation(dock, bar, group);
		// Taken before the list add, so the index equals the position the panel is about to take.
		panel.setIndex(getPanelCount());
		addTab(panel);

		panels.add(panel);
		panelPane.add(panel);
		// Only the first panel is selected automatically; later additions leave the current
		// selection alone.
		if(getPanelCount() == 1) {
			setSelected(panel);
			setSize(getMinimumSize());
		}
		revalidate();
	}

	/**
	 * Selecting the panel first makes getSelectedIndex cache its position, so the later clamp
	 * lands on a neighbour. getTab builds its list from panels, so the tab must be removed before
	 * the panel leaves the list, or the lookup finds nothing.
	 */
	public void removePanel(CPanel panel) {
		// Adjust select panel/tab
		setSelected(panel);

		tabPane.remove(getTab(panel));
		panels.remove(panel);
		panelPane.remove(panel);

		checkPanels();
		// The removed panel is still held in selectPanel at this point, so selection moves to the
		// cached index.
		if(getSelected() == panel) {
			setSelectedIndex(getSelectedIndex());
		}
	}

	// Reindex panels and their tabs
	private void checkPanels() {
		// Tabs are found by name, so this reindexing pairs each tab with its panel through
		// getName.
		for(int i = 0; i < getPanelCount(); i++) {
			getPanel(i).setIndex(i);
			getTab(getPanel(i)).setIndex(i);
		}
		tabPane.doLayout();
	}

	public CTabPane getTabPane() {
		return tabPane;
	}

	public Component getPanelPane() {
		return panelPane;
	}

	//Modify Dock
	public void setDock(int dock) {
		this.dock = dock;
		setPanels();
	}

	public void setBar(int bar) {
		this.bar = bar;
		setPanels();
	}

	public void setGroup(int group) {
		this.group = group;
		setPanels();
	}

	/**
	 * Pushes the current dock, bar and group to every panel, so a panel's location follows its
	 * group.
	 */
	private void setPanels() {
		for(CPanel panel : panels) {
			panel.setLocation(dock, bar, group);
		}
	}

	public int getDock() {
		return dock;
	}

	public int getBar() {
		return bar;
	}

	public int getGroup() {
		return group;
	}

	public CDesktop getDesktop() {
		if(getParentDock() != null) {
			return getParentDock().getDesktop();
		} else {
			return null;
		}
	}

	public CDock getParentDock() {
		return (CDock)getParent();
	}

	public CGroup getThis() {
		return this;
	}

	// Drag Modification
	public void moveTo(CPanel panel, int index) {
		// Swaps the target slot with the selected slot, taking the dragged panel to be the
		// selected one. With A, B, C and C selected, moveTo(C, 0) gives C, B, A. An index at or
		// past the count does nothing.
		Common.msg("Move " + panel + " > " + index);

		if(index < getPanelCount()) {
			CPanel oldPanel = getPanel(index);
			// Looked up before the panel takes its new slot.
			int oldIndex = getSelectedIndex();
			setPanel(panel, index);
			setPanel(oldPanel, oldIndex);

			checkPanels();
			setSelected(panel);
		}
	}

	public void setWidth(int diff) {
		for(CPanel panel : getPanels()) {
			// Each panel grows or shrinks by diff, floored at its minimum width. A width of 200
			// with diff -80 and a minimum of 150 ends at 150.
			int width = panel.getWidth() + diff;
			if(width < panel.getMinimumSize().width) {
				width = panel.getMinimumSize().width;
			}
			panel.setSize(width, panel.getHeight());
		}
	}

	public CPanel getSelected() {
		return selectPanel;
	}

	//CPanel
	private void addTab(CPanel panel) {
		// A press on a tab selects the position of that tab in getTabs, which follows panel order.
		// Each tab also gets a move-only drag recognizer bound to the desktop's drag source and
		// drop handler.
		CTab tab = new CTab(tabPane, panel);
		tab.setIndex(panel.getIndex());
		tab.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				ArrayList<CTab> tabs = getTabs();
				for(int i = 0; i < tabs.size(); i++) {
					if(e.getComponent() == tabs.get(i)) {
						setSelectedIndex(i);
					}
				}
			}
		});

		tabPane.add(tab);

		//Create Drag Recognizer
		getDesktop().getDragSource().createDefaultDragGestureRecognizer(tab, DnDConstants.ACTION_MOVE, getDesktop().getDragDrop());
	}

	public ArrayList<CPanel> getPanels() {
		return panels;
	}

	public CPanel getPanel(int index) {
		return getPanels().get(index);
	}

	public int getPanelCount() {
		return panels.size();
	}

	private void setPanel(CPanel panel, int index) {
		getPanels().set(index, panel);
	}

	/**
	 * The argument must be non-null, since it is dereferenced after the loop. It is not checked
	 * for membership in this group.
	 */
	public void setSelected(CPanel selectPanel) {
		for(CPanel panel : panels) {
			panel.setSelected(false);
		}

		this.selectPanel = selectPanel;
		selectPanel.setSelected(true);
		tabPane.doLayout();
	}

	public void setSelectedIndex(int index) {
		// Only the upper bound is clamped. With no panels nothing is selected.
		if(index >= getPanelCount()) {
			index = getPanelCount() - 1;
		}

		if(getPanelCount() > 0) {
			setSelected(getPanels().get(index));
		}
	}

	public int getSelectedIndex() {
		// Matches by identity. If the selected panel is absent, the previous cached position is
		// returned.
		for(int i = 0; i < getPanels().size(); i++) {
			if(getPanels().get(i) == selectPanel) {
				selectIndex = i;
				break;
			}
		}
		return selectIndex;
	}

	public CTab getTab(CPanel panel) {
		for(CTab tab : getTabs()) {
			// Tabs and panels are paired by equal getName values, so two panels with the same name
			// both resolve to the first matching tab.
			if(tab.getName().equals(panel.getName())) {
				return tab;
			}
		}
		return null;
	}

	public CTab getSelectedTab() {
		if(getSelectedIndex() != -1 && getSelectedIndex() < getTabs().size()) {
			return getTabs().get(getSelectedIndex());
		} else {
			return null;
		}
	}

	//CTab
	public ArrayList<CTab> getTabs() {
		// Built in panel order by scanning every tab pane child for each panel. Every child of the
		// tab pane is cast to CTab.
		ArrayList<CTab> tabs = new ArrayList<CTab>();
		for(CPanel panel : getPanels()) {
			for(Component component : tabPane.getComponents()) {
				CTab tab = (CTab)component;
				if(panel.getName().equals(tab.getName())) {
					tabs.add(tab);
				}
			}
		}
		return tabs;
	}

	//Component

	@Override
	public void paintComponent(Graphics g) {
		// The frame is painted over the full bounds; the child panes are painted by Swing
		// afterwards.
		paintGroup(g, new Rectangle(0, 0, getWidth(), getHeight()));
	}

	/**
	 * Slice grid from one image: columns at x 0, 6 and 12, each 5 wide; rows at y 0 (28 tall), 29
	 * (4 tall) and 34 (4 tall).
	 */
	private static CImageIcon image = new CImageIcon("group");
	private static BufferedImage tl = image.getSubImage(0, 0, 5, 28);
	private static BufferedImage t = image.getSubImage(6, 0, 5, 28);
	private static BufferedImage tr = image.getSubImage(12, 0, 5, 28);
	private static BufferedImage l = image.getSubImage(0, 29, 5, 4);
	private static BufferedImage fill = image.getSubImage(6, 29, 5, 4);
	private static BufferedImage r = image.getSubImage(12, 29, 5, 4);
	private static BufferedImage bl = image.getSubImage(0, 34, 5, 4);
	private static BufferedImage b = image.getSubImage(6, 34, 5, 4);
	private static BufferedImage br = image.getSubImage(12, 34, 5, 4);

	/**
	 * Corners are drawn at their natural size. Edges and the fill are stretched to the bounds
	 * minus the corner sizes, so the top edge spans bounds.width minus the widths of tl and tr.
	 */
	public static void paintGroup(Graphics g, Rectangle bounds) {
		//Top
		g.drawImage(tl, bounds.x, bounds.y, null);
		g.drawImage(t, bounds.x + tl.getWidth(), bounds.y, bounds.width - tl.getWidth() - tr.getWidth(), t.getHeight(), null);
		g.drawImage(tr, bounds.x + bounds.width - tr.getWidth(), bounds.y, null);

		//Middle
		g.drawImage(l, bounds.x, bounds.y + tl.getHeight(), l.getWidth(), bounds.height - tl.getHeight() - bl.getHeight(), null);
		g.drawImage(r, bounds.x + bounds.width - r.getWidth(), bounds.y + tr.getHeight(), r.getWidth(), bounds.height - tr.getHeight() - br.getHeight(), null);
		g.drawImage(fill, bounds.x + l.getWidth(), bounds.y + t.getHeight(), bounds.width - l.getWidth() - r.getWidth(), bounds.height - t.getHeight() - b.getHeight(), null);

		//Bottom
		g.drawImage(bl, bounds.x, bounds.y + bounds.height - bl.getHeight(), null);
		g.drawImage(b, bounds.x + bl.getWidth(), bounds.y + bounds.height - br.getHeight(), bounds.width - bl.getWidth() - br.getWidth(), b.getHeight(), null);
		g.drawImage(br, bounds.x + bounds.width - br.getWidth(), bounds.y + bounds.height - br.getHeight(), null);
	}

	/**
	 * A new "groupbox" image is loaded on every call, and 11x11 cells are cut from one horizontal
	 * strip. Off, over and on sit at x 0, 11 and 22.
	 */
	private class CGroupButtonBox extends CButtonBox {

		public CGroupButtonBox(int mode) {
			super(mode);
		}

		private CImageIcon getImage() {
			return new CImageIcon("groupbox");
		}

		@Override
		public BufferedImage getOffImage() {
			return getImage().getSubImage(0, 0, 11, 11);
		}

		@Override
		public BufferedImage getOverImage() {
			return getImage().getSubImage(11, 0, 11, 11);
		}

		@Override
		public BufferedImage getOnImage() {
			return getImage().getSubImage(22, 0, 11, 11);
		}

		@Override
		public BufferedImage getButtonImage(int type, int state) {
			int stateOffset = 0;
			// Any positive state shifts to a second set of button cells 33 px to the right, so
			// close with state 1 reads x 88.
			if(state > 0) {
				stateOffset = 33;
			}

			switch(type) {
			case TYPE_CLOSE:
				return getImage().getSubImage(55 + stateOffset, 0, 11, 11);
			case TYPE_MIN:
				return getImage().getSubImage(33 + stateOffset, 0, 11, 11);
			case TYPE_MAX:
				return getImage().getSubImage(44 + stateOffset, 0, 11, 11);
			default:
				// An unknown button type gets a blank transparent 16x16 image.
				return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
			}
		}

		@Override
		public void doAction(int type) {
			// Only close has an action here. It disables every panel, iterating over an array
			// snapshot so that the loop is unaffected if disabling changes the panels list.
			switch(type) {
			case TYPE_CLOSE:
				for(Object panel : getPanels().toArray()) {
					((CPanel)panel).setEnabled(false);
				}
				break;
			}
		}
	}
}
