/*
 * Implements a dock region that stacks panel groups vertically. When placed on the left or right
 * side, it also draws a top control strip with an expand area and a drag handle for changing
 * width. Groups are its only children, and their group numbers are renumbered to match their order
 * after removals and moves. A dock removes itself from its parent once its last child is gone.
 * Mouse handlers use the hit rectangles computed during the latest paint to switch cursors, mark
 * the strip selected and drive resizing, which changes every group's width and lays out the
 * desktop again.
 */
package util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;

import util.CImageIcon;
import util.gui.panels.CPanel;

public class CDock extends JLayeredPane {
    /**
     * Hit areas for the resize handle and expand strip, rebuilt on every paintControl; both are
     * empty until the first paint, so before then no hover or press matches.
     */
    private Rectangle resizeRect = new Rectangle(0, 0, 0, 0);
    private Rectangle expandRect = new Rectangle(0, 0, 0, 0);
    private boolean resizable = true;
    private boolean selected = false;
    private boolean resizing;
    /**
     * Height of the control strip at the top of side docks; groups are laid out below it.
     */
    private static int topHeight = 18;
    private Point mouseStart;
    private int dock;
    private int bar;
    
    public CDock(int dock, int bar){
        this.dock = dock;
        this.bar = bar;
        listeners();
    }
    
    private void listeners(){
        addContainerListener(new ContainerListener(){
            public void componentAdded(ContainerEvent e) {
                
            }
            public void componentRemoved(ContainerEvent e) {
                if(getThis().getComponentCount() == 0){
                    getThis().getParent().remove(getThis());
                }
            }
        });
        addMouseMotionListener(new MouseAdapter(){
            @Override
            public void mouseMoved(MouseEvent e) {
                Point mouse = e.getPoint();
                // Hover feedback runs only for side docks and only while no dock is resizing, so
                // the cursor set at press time stays during a drag.
                if(isSide() && !getDesktop().isResizing()){
                    if(resizeRect.contains(mouse)){
                        if(getDock() == CDesktop.RIGHT){
                            getDesktop().setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
                        }else{
                            getDesktop().setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
                        }
                        // The resize handle is tested before the expand area, so it wins wherever
                        // the two rectangles overlap.
                        setSelected(false);
                    }else
                    if(expandRect.contains(mouse)){
                        getDesktop().setCursor(new Cursor(Cursor.HAND_CURSOR));
                        setSelected(true);
                    }else{
                        getDesktop().setCursor(null);
                        setSelected(false);
                    }
                }
            }
            @Override
            public void mouseDragged(MouseEvent e) {
                if(resizing){
                    resize(e);
                }
            }
        });
        addMouseListener(new MouseAdapter(){
            @Override
            public void mousePressed(MouseEvent e) {
                if(isSide() && resizeRect.contains(e.getPoint())){
                    // Screen coordinates are used because the dock itself changes size during the
                    // drag, which would shift component-relative points.
                    mouseStart = e.getLocationOnScreen();
                    setResizing(true);
                }
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                if(resizing){
                    // The last movement is applied before the drag ends so the final mouse step is
                    // not lost.
                    resize(e);
                    setResizing(false);
                }
            }
            @Override
            public void mouseExited(MouseEvent e) {
                if(!getDesktop().isResizing()){
                    // Leaving the dock clears hover state unless a resize is running, because a
                    // drag may carry the pointer outside.
                    getDesktop().setCursor(null);
                    setSelected(false);
                }
            }
        });
    }
    
    public void doLayout() {
        // Groups start 4 pixels in, or below the control strip for side docks. Each is stretched
        // to the inner width and placed under the previous one at its own height; a side dock 200
        // wide places its first group at x=4, y=18, 192 wide.
        int y = 4;
        if(isSide()){
            y = topHeight;
        }
        for(CGroup group: getGroups()){
            Dimension size = group.getSize();
            size.width = getInnerSize().width;
            group.setBounds(4, y, size.width, size.height);
            group.doLayout();
            y += group.getHeight();
        }
    }
    private int getMinimumWidth(){
        int width = 0;
        for(CGroup group: getGroups()){
            int nwidth = group.getMinimumSize().width;
            if(nwidth > width){
                width = nwidth;
            }
        }
        return width;
    }
    
    public void addGroup(CGroup group){
        addGroup(group, getNextGroup());
    }
    public void addGroup(CGroup group, int index){
        // The group and all its panels are retagged with this dock's dock and bar values so they
        // report where they now live.
        group.setDock(dock);
        group.setBar(bar);
        for(CPanel panel: group.getPanels()){
            panel.setDock(dock);
            panel.setBar(bar);
        }
        add(group, index);
    }
    public void removeGroup(CGroup group){
        remove(group);
        setGroups();
    }
    private int getUsedHeight(){
        int height = 0;
        for(CGroup group: getGroups()){
            height += group.getHeight();
        }
        return height;
    }
    public void moveTo(CGroup group, int index){
        // Nothing happens if the group already carries the target number; otherwise it is
        // reinserted at that position and all groups are renumbered to match their order.
        if(group.getGroup() == index){
            return;
        }
        remove(group);
        addGroup(group, index);
        setGroups();
    }
    private void setGroups(){
        // Numbers groups 0, 1, 2 and so on in component order, so after group 1 of three is
        // removed, the old group 2 becomes 1.
        for(int i=0; i<getGroupCount(); i++){
            CGroup group = getGroups().get(i);
            group.setGroup(i);
        }
    }
    
    private CDock getThis(){
        return this;
    }
    
    private void resize(MouseEvent e){
        Point mouse = e.getLocationOnScreen();
        // Movement since the previous event; mouseStart is advanced below, so each call applies
        // only the new step. Starting at x=500, drag events at 505 and then 512 give steps of 5
        // and 7.
        Point diff = new Point(
            mouse.x - mouseStart.x,
            mouse.y - mouseStart.y
        );
        // A right dock grows as the pointer moves left, so the difference is reversed: moving from
        // 500 to 490 yields +10.
        if(dock == CDesktop.RIGHT){
            diff = new Point(
                mouseStart.x - mouse.x,
                mouseStart.y - mouse.y
            );
        }
        mouseStart = mouse;
        for(CGroup group: getGroups()){
            // Every group receives the same horizontal step; only diff.x is passed on.
            group.setWidth(diff.x);
        }
        // Lays out the whole desktop after the group widths change, not just this dock.
        getDesktop().doLayout();
    }
    
    @Override
    public void paintComponent(Graphics g) {
        // The frame is drawn first and the control strip over it.
        paintBox(g, getSize());
        paintControl(g);
    }
    
    public void paintControl(Graphics g){
        int cx = 2, cy = 2;
        int cwidth = getWidth() - cx*2;
        int cheight = getHeight() - cy *2;
        String tselect = "off";
        if(selected){
            tselect = "on";
        }
        String texpand = "left";
        if(getDock() == CDesktop.RIGHT){
            texpand = "right";
        }
        // Icon names are built from the selected state and, for the expand arrow, from the dock
        // side.
        ImageIcon button = new CImageIcon("dock_bar_" + tselect);
        ImageIcon resize = new CImageIcon("dock_resize_" + tselect);
        ImageIcon expand = new CImageIcon("dock_" + texpand + "_" + tselect);
        int side = 6;
        // Starts from an empty handle and a full-width expand strip; only left and right docks
        // with resizable set change these, so other docks keep an empty handle.
        resizeRect = new Rectangle(0, 0, 0, 0);
        expandRect = new Rectangle(cx, cy, cwidth, topHeight);
        switch(dock){
            case CDesktop.LEFT:
                g.drawImage(button.getImage(), cx, cy, cwidth, button.getIconHeight(), null); 
                if(resizable){
                    g.drawImage(resize.getImage(), getWidth()- resize.getIconWidth() - side, cy, null);
                    // The left dock's handle sits 6 pixels from the right edge, and the expand
                    // strip ends before it: width 200 with a 10-pixel handle icon puts the handle
                    // at x=184 and gives an expand strip 178 wide from x=2.
                    resizeRect = new Rectangle(getWidth()- resize.getIconWidth() - side, cy, resize.getIconWidth(), resize.getIconHeight());
                    expandRect = new Rectangle(expandRect.x, expandRect.y, resizeRect.x - side, resizeRect.height);
                }
                g.drawImage(expand.getImage(), side, cy, null);
                break;
            case CDesktop.RIGHT:
                g.drawImage(button.getImage(), cx, cy, cwidth, button.getIconHeight(), null);
                if(resizable){
                    g.drawImage(resize.getImage(), side, cy, null);
                    // The right dock mirrors this with the handle at x=6: with width 200 and a
                    // 10-pixel icon, the expand strip starts at x=12 and is 196-6-10=180 wide.
                    resizeRect = new Rectangle(side, cy, resize.getIconWidth(), resize.getIconHeight());
                    expandRect = new Rectangle(expandRect.x + resizeRect.width, expandRect.y, expandRect.width - resizeRect.x -resizeRect.width, resizeRect.height);
                }
                g.drawImage(expand.getImage(), getWidth()- expand.getIconWidth() - side, cy, null);
                break;
        }
    }
    
    /**
     * Frame icons are static, so they are shared by all docks and used by the static paintBox.
     */
    private static ImageIcon tl = new CImageIcon("dock_tl");
    private static ImageIcon t = new CImageIcon("dock_t");
    private static ImageIcon tr = new CImageIcon("dock_tr");
    private static ImageIcon l = new CImageIcon("dock_l");
    private static ImageIcon r = new CImageIcon("dock_r");
    private static ImageIcon bl = new CImageIcon("dock_bl");
    private static ImageIcon b = new CImageIcon("dock_b");
    private static ImageIcon br = new CImageIcon("dock_br");
    
    /**
     * Paints the frame without needing an instance: a gray fill, then stretched edges within a
     * 2-pixel inset, then corners drawn last at natural size so they cover the strip ends.
     */
    public static void paintBox(Graphics g, Dimension size){
        int cx = 2, cy = 2;
        int cwidth = size.width - cx*2;
        int cheight = size.height - cy *2;
        g.setColor(new Color(99,99,99));
        g.fillRect(0, 0, size.width, size.height);
        g.drawImage(t.getImage(), tl.getIconWidth(), 0, cwidth, t.getIconHeight(), null);
        g.drawImage(b.getImage(), bl.getIconWidth(), size.height - b.getIconHeight(), cwidth, b.getIconHeight(), null);
        g.drawImage(tl.getImage(), 0, 0, null);
        g.drawImage(l.getImage(), 0, tl.getIconHeight(), l.getIconHeight(), cheight, null);
        g.drawImage(bl.getImage(), 0, size.height - bl.getIconHeight(), null);
        g.drawImage(tr.getImage(), size.width - tr.getIconWidth(), 0, null);
        g.drawImage(r.getImage(), size.width - tr.getIconWidth(), tl.getIconHeight(), l.getIconHeight(), cheight, null);
        g.drawImage(br.getImage(), size.width - br.getIconWidth(), size.height - bl.getIconHeight(), null);
    }
    
    public static String getName(int dock){
        // Indexed by the CDesktop dock constants 0 to 4; any other value throws
        // ArrayIndexOutOfBoundsException.
        String[] names = new String[]{"FLOAT", "TOP", "LEFT", "RIGHT", "BOTTOM"};
        return names[dock];
    }
    public String toString(){
        return "Dock: " + getName(dock) + "-" + bar;
    }
    @Override
    public Dimension getMinimumSize() {
        int width = 0, height = 0;
        for(CGroup group: getGroups()){
            if(isSide() && width < group.getMinimumSize().width){
                width = group.getMinimumSize().width;
            }
            height += group.getMinimumSize().height;
        }
        return new Dimension(width+8, height +8);
    }
    public Dimension getInnerSize(){
        // Subtracts the 4-pixel margins, and side docks also lose the strip height beyond the top
        // margin, so a 200 by 300 side dock gives 192 by 278.
        Dimension innerSize = new Dimension(
            getWidth() - 8,
            getHeight() - 8
        );
        if(isSide()){
            innerSize.height -= topHeight -4;
        }
        return innerSize;
    }
    public int getDock(){
        return dock;
    }
    public int getBar(){
        return bar;
    }
    /**
     * One more than the highest group number present, so an empty dock yields 1.
     */
    public int getNextGroup(){
        int groupId = 0;
        for(CGroup group: getGroups()){
            if(group.getGroup() > groupId){
                groupId = group.getGroup();
            }
        }
        return groupId + 1;
    }
    public boolean isFloating(){
        return CDesktop.FLOAT == dock;
    }
    public boolean isSide(){
        return CDesktop.LEFT == dock || CDesktop.RIGHT == dock;
    }
    public void setSelected(boolean selected){
        // Repaints only when the state actually changes, so repeated mouse moves over the same
        // area cause no redraw.
        if(this.selected != selected){
            repaint();
        }
        this.selected = selected;
    }
    public void setResizing(boolean resizing){
        this.resizing = resizing;
        // Mirrors the flag on the desktop so every dock's hover handling is suppressed during this
        // drag.
        getDesktop().setResizing(resizing);
    }
    public CGroup getGroup(int group){
        // Every child is cast to CGroup; the first child with a matching number is returned,
        // otherwise a new group is created.
        for(Component component: getComponents()){
            CGroup target = (CGroup)component;
            if(target.getGroup() == group){
                return target;
            }
        }
        // New groups are registered with the desktop's shared handler both as drop targets and as
        // drag gesture sources, so drags can start from and end on them.
        CGroup target = new CGroup(dock, bar, group);
        new DropTarget(target, DnDConstants.ACTION_MOVE, getDesktop().getDragDrop());
        getDesktop().getDragSource()
            .createDefaultDragGestureRecognizer(target, DnDConstants.ACTION_MOVE, getDesktop().getDragDrop());
        addGroup(target);
        return target;
    }
    public ArrayList<CGroup> getGroups(){
        ArrayList<CGroup> groups = new ArrayList<CGroup>();
        for(Component component: getComponents()){
            // Builds a fresh list on each call, so changing the list does not change the children.
            groups.add((CGroup)component);
        }
        return groups;
    }
    public int getGroupCount(){
        return getComponentCount();
    }
    public CDesktop getDesktop(){
        // Expects the dock to sit two levels below the desktop; if it is unattached or nested
        // differently, this call throws.
        return (CDesktop)getParent().getParent();
    }
}
