/*
 * Holds a dockable panel's place as a dock code, bar and group number, keeps its sizes at or above
 * its minimum, and moves it in and out of the CGroup two levels above it in the component tree.
 * Selection and enabling are mirrored into the group's tab, a CPropertyOption and saved settings
 * keyed by the panel name. The option must be attached with setProperty before setEnabled runs.
 * Re-enabling relies on the desktop remembered by an earlier disable.
 */
package util.gui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLayeredPane;

import util.CProperty;
import util.Settings;
import util.gui.CDesktop;
import util.gui.CDock;
import util.gui.CGroup;
import util.gui.CTab;

/**
 * CPanel class contains default behaviors of panels
 */
public class CPanel extends JLayeredPane {
    /**
     * Dock codes kept in dock and passed to CDock.getName and the panel box; FLOAT is zero, the
     * value of an unset int.
     */
    public static final int FLOAT = 0;
    public static final int TOP =1;
    public static final int LEFT =2;
    public static final int RIGHT =3;
    public static final int BOTTOM =4;

    /**
     * Returned by getName in place of Component's own name, so settings keys and toString use this
     * value.
     */
    private String name;
    /**
     * Location the panel is meant to have; checkLocation compares these with the current group's
     * own dock, bar and group.
     */
    private int dock;
    private int bar;
    private int group;
    /**
     * Reported through the "index" property change; nothing in this class reads it.
     */
    private int index;
    /**
     * Starts at zero so the constructor's setMinimumSize call finds a Dimension to clamp before
     * any size is set.
     */
    private Dimension panelSize = new Dimension(0,0);
    /**
     * Mirrors visibility, since setSelected sets both together.
     */
    private boolean selected = false;
    /**
     * Option that setEnabled writes back into and whose changes re-run setEnabled.
     */
    private CProperty.CPropertyOption property;
    /**
     * The desktop the panel left when it was disabled, so enabling can bring it back.
     */
    private CDesktop desktop;

    public CPanel(String name, int dock) {
        this(name, dock, 0, 0);
    }
    public CPanel(String name, int dock, int bar) {
        this(name, dock, bar, 0);
    }
    /**
     * The 100 by 100 minimum goes through the overridden setMinimumSize, which also sets the panel
     * size to 100 by 100.
     */
    public CPanel(String name, int dock,int bar,int group) {
        this.name = name;
        this.dock = dock;
        this.bar = bar;
        this.group = group;
        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(100,100));
        setBackground(new Color(237,237,237));
        setOpaque(true);
    }

    @Override
    public String toString() {
        return "Panel-"+getName()+": "+CDock.getName(dock)+"-"+bar+"-"+group+" Selected: "+isSelected();
    }

    /**
     * Clamps each axis on its own, e.g. setSize(50, 300) with a 100 by 100 minimum becomes 100 by
     * 300.
     */
    @Override
    public void setSize(int width, int height) {
        if(width< getMinimumSize().width) width= getMinimumSize().width;
        if(height< getMinimumSize().height) height= getMinimumSize().height;
        super.setSize(width, height);
    }

    /**
     * Any call leaves panelSize equal to the new minimum: a larger size is cut down here and a
     * smaller one is raised by setPanelSize. E.g. a 300 by 200 panel given a 100 by 100 minimum
     * ends at 100 by 100.
     */
    @Override
    public void setMinimumSize(Dimension minimumSize) {
        super.setMinimumSize(minimumSize);
        Dimension size = getPanelSize();
        if(size.width > minimumSize.width) size.width = minimumSize.width;
        if(size.height > minimumSize.height) size.height = minimumSize.height;
        setPanelSize(size);
    }

    /**
     * The given Dimension is raised in place to the minimum and kept as the same object, so the
     * caller's instance changes too; the component is then resized to it.
     */
    public void setPanelSize(Dimension panelSize) {
        Dimension minimumSize = getMinimumSize();
        if(minimumSize.width > panelSize.width) panelSize.width = minimumSize.width;
        if(minimumSize.height > panelSize.height) panelSize.height = minimumSize.height;
        this.panelSize = panelSize;
        setSize(panelSize);
    }

    public Dimension getPanelSize() {
        return panelSize;
    }

    /**
     * Each call adds one more listener; a change of the option's value, which must be a Boolean,
     * turns the panel on or off through setEnabled.
     */
    public void setProperty(CProperty.CPropertyOption property) {
        this.property = property;
        property.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                setEnabled((Boolean) evt.getNewValue());
            }
        });
    }

    @Override
    public String getName() {
        return name;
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
    public int getIndex() {
        return index;
    }
    public boolean isSelected() {
        return selected;
    }
    public CGroup getParentGroup() {
        if(getParent() != null) return (CGroup) getParent().getParent();
        return null;
    }
    /**
     * Returns null while the panel is outside a group, as does getDesktop below.
     */
    public CDock getParentDock() {
        if(getParentGroup() != null) return getParentGroup().getParentDock();
        return null;
    }
    public CDesktop getDesktop() {
        if(getParentGroup() != null) return getParentGroup().getDesktop();
        return null;
    }

    /**
     * Unlike the single setters, this also moves the panel when it already sits on a desktop.
     */
    public void setLocation(int dock, int bar, int group) {
        this.dock = dock;
        this.bar = bar;
        this.group = group;
        checkLocation();
    }
    /**
     * Asks the group to select this panel only when it is being selected and is not already the
     * group's choice; the flag is saved under name + ".selected" even when no group is present.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        setVisible(selected);
        if(getParentGroup() != null) {
            if(getParentGroup().getSelected() != this && selected)
                getParentGroup().setSelected(this);
            CTab tab = getParentGroup().getTab(this);
            if(selected) tab.setState(CTab.ON);
            else tab.setState(CTab.OFF);
        }
        Settings.saveSetting(getName() + ".selected",selected);
    }
    /**
     * Mirrors the state into the option and saves it under the panel name. A disabled panel leaves
     * its group, and an enabled one rejoins the group at its dock, bar and group.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Used without a null check, so setProperty must have run first.
        property.setValue(enabled);
        Settings.saveSetting(getName()+".enabled",enabled);
        if(!enabled && getParentGroup() != null) {
            // Kept so that a later enable, when getParentGroup is null, still knows which desktop
            // to rejoin.
            desktop = getDesktop();
            getParentGroup().removePanel(this);
            desktop.doLayout();
        }
        // desktop is only set by an earlier disable made inside a group; the target group is
        // looked up from dock, bar and group, then selected.
        if(enabled && getParentGroup() == null) {
            CGroup parent = desktop.getPanelBox().getDock(dock,bar).getGroup(group);
            parent.addPanel(this);
            parent.setSelected(this);
            desktop.doLayout();
        }
    }

    public void setDock(int dock) {
        this.dock = dock;
    }
    public void setBar(int bar) {
        this.bar = bar;
    }
    public void setGroup(int group) {
        this.group = group;
    }
    /**
     * Fires only when the index actually changes, since equal old and new int values produce no
     * event.
     */
    public void setIndex(int index) {
        int oldIndex = this.index;
        this.index = index;
        this.firePropertyChange("index",oldIndex,index);
    }

    /**
     * getDesktop is non-null only when a parent group exists, so the group lookups below always
     * find a group; if any of dock, bar or group differs, the panel is added to the group at its
     * stored location.
     */
    private void checkLocation() {
        if(getDesktop() != null) {
            boolean isDock = getParentGroup().getDock() == dock;
            boolean isBar = getParentGroup().getBar() == bar;
            boolean isGroup = getParentGroup().getGroup() == group;
            boolean isParent = isDock && isBar && isGroup;

            if(!isParent) {
                CGroup parent = getDesktop().getPanelBox().getDock(dock,bar).getGroup(group);
                parent.addPanel(this);
            }
        }
    }

}
