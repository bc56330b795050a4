/*
 * Hosts the main work area: a layered pane that owns the drag overlay, frame area, tool bars and
 * docking panel area, and wires them to one drag-and-drop handler. Panels are kept in a list for
 * lookup by name, and each is placed into a dock and group chosen from the panel's own dock, bar
 * and group values. A custom layout stretches the drag overlay and tool area over the whole
 * desktop and calls the window's saveSettings on every pass. Cursor changes are forwarded to the
 * owning window so docks can show resize cursors.
 */
package util.gui;

import ctool.CWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;

import javax.swing.JLayeredPane;

import util.CAction;
import util.CProperty;
import util.gui.frames.CFrame;
import util.gui.panels.CColorPanel;
import util.gui.panels.CFramesPanel;
import util.gui.panels.CInfoPanel;
import util.gui.panels.CPanel;

public class CDesktop extends JLayeredPane{
    /**
     * Grid unit in pixels; it is also both the preferred and the minimum size of the desktop.
     */
    private final int baseSize = 20;
    private int baseLeft = baseSize*1;
    private Point selPos = new Point(baseLeft, baseSize);
    private CWindow window;
    private CToolBox toolBox;
    private CPanelBox panelBox;
    private CFrameBox frameBox;
    private CDragDrop dragDrop;
    private DragSource dragSource;
    private CDragBox dragBox;
    private boolean opened;
    private boolean resizing = false;
    private ArrayList<CPanel> panels = new ArrayList<CPanel>();
    
    public final static int FLOAT = 0;
    public final static int TOP = 1;
    public final static int LEFT = 2;
    public final static int RIGHT = 3;
    public final static int BOTTOM = 4;
    
    public CDesktop(CWindow window){
        this.window = window;
        setOpaque(true);
        setBackground(new Color(137, 140, 149));
        
        toolBox = new CToolBox();
        panelBox = new CPanelBox();
        frameBox = new CFrameBox();
        dragDrop = new CDragDrop(this);
        dragSource = new DragSource();
        dragBox = new CDragBox(this);
        // Registering the desktop itself as a drop target lets drags released outside any group
        // still reach the shared drag-drop handler.
        new DropTarget(this, DnDConstants.ACTION_MOVE, getDragDrop());
        
        // Within one layer of a JLayeredPane, earlier-added children are painted on top, so the
        // drag overlay ends up above the frame, tool and panel areas.
        add(dragBox);
        add(frameBox);
        add(toolBox);
        add(panelBox);
        
        initComponents();
        
        setLayout(new LayoutManager(){
            public void addLayoutComponent(String name, Component comp) {
            }
            public void removeLayoutComponent(Component comp) {
            }
            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(baseSize, baseSize);
            }
            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(baseSize, baseSize);
            }
            // Only the drag overlay and tool area are positioned here; the other children keep
            // bounds set elsewhere. Because saveSettings is called here, every resize or setOpened
            // call triggers it.
            public void layoutContainer(Container parent) {
                dragBox.setBounds(0, 0, getWidth(), getHeight());
                    toolBox.setBounds(0, 0, getWidth(), getHeight());
                    toolBox.doLayout();
                    repaint();
                    getWindow().saveSettings();
            }
        });
    }
    
    public CWindow getWindow(){
        return window;
    }
    public CToolBox getToolBox(){
        return toolBox;
    }
    public CPanelBox getPanelBox(){
        return panelBox;
    }
    public CFrameBox getFrameBox(){
        return frameBox;
    }
    public CDragDrop getDragDrop(){
        return dragDrop;
    }
    public DragSource getDragSource(){
        return dragSource;
    }
    public CDragBox getDragBox(){
        return dragBox;
    }
    @Override
    public void setCursor(Cursor cursor) {
        getWindow().setCursor(cursor);
    }
    public void setResizing(boolean resizing){
        this.resizing = resizing;
        // Ending a resize clears the cursor so the resize shape does not stay after the drag.
        if(!resizing){
            setCursor(null);
        }
    }
    public boolean isResizing(){
        return resizing;
    }
    public void setOpened(boolean opened){
        this.opened = opened;
        // Re-layout applies the change and, through the layout manager, also calls saveSettings.
        doLayout();
    }
    public boolean isOpened(){
        return opened;
    }
    public void addTool(CToolBar tool){
        toolBox.addTool(tool);
    }
    public void addPanel(CPanel panel){
        panels.add(panel);
        // The panel's dock, bar and group numbers decide where it is placed, while the panel is
        // also kept in panels for name lookup.
        CDock dock = getPanelBox().getDock(panel.getDock(), panel.getBar());
        dock.getGroup(panel.getGroup()).addPanel(panel);
    }
    public void addFrame(CFrame frame, boolean selected){
        frameBox.addFrame(frame, selected);
    }
    /**
     * Linear search by name: on duplicates the first match wins, and null is returned when nothing
     * matches.
     */
    public CPanel getPanel(String name){
        for(CPanel panel: panels){
            if(panel.getName().equals(name)){
                return panel;
            }
        }
        return null;
    }
    public ArrayList<CPanel> getPanels(){
        return panels;
    }
    
    /**
     * These are static, so every desktop shares the same tool bar and panel instances, and each
     * run of initComponents adds its buttons to that same tool bar.
     */
    public final static CToolBar TOOL_MAIN = new CToolBar(TOP);
    public final static CFramesPanel PANEL_FRAMES = new CFramesPanel("Frames", BOTTOM);
    public final static CInfoPanel PANEL_INFO = new CInfoPanel("Info", RIGHT);
    public final static CColorPanel PANEL_COLOR = new CColorPanel("Color", RIGHT);
    
    /**
     * Adds the main tool bar buttons in display order with a separator before HEX, then registers
     * the three standard panels, each bound to its toggle property.
     */
    public void initComponents(){
        TOOL_MAIN.addButton(CAction.OPEN);
        TOOL_MAIN.addButton(CAction.NEW);
        TOOL_MAIN.addButton(CAction.SAVE);
        TOOL_MAIN.addButton(CAction.IMPORT);
        TOOL_MAIN.addButton(CAction.EXPORT);
        TOOL_MAIN.addSeparator();
        TOOL_MAIN.addButton(CAction.HEX);
        addTool(TOOL_MAIN);
        
        PANEL_FRAMES.setProperty(CProperty.TOGGLE_FRAMES);
        addPanel(PANEL_FRAMES);
        
        PANEL_INFO.setProperty(CProperty.TOGGLE_INFO);
        addPanel(PANEL_INFO);
        
        PANEL_COLOR.setProperty(CProperty.TOGGLE_COLOR);
        addPanel(PANEL_COLOR);
    }
}
