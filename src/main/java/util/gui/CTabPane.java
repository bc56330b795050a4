/*
 * Lays out tabs in a row along the bottom edge in the order of their index values, and lets the
 * user drag a tab sideways to reorder it. add attaches listeners so that a left-button press
 * starts a drag, dragging moves the tab, and any release ends it. While dragging, the tab follows
 * the mouse within the row. Whenever the pointer is over another tab, the two swap indices and the
 * row is laid out again. The dragged tab keeps its slot reserved, but the layout does not
 * reposition it. The selected tab is moved to the front of the z-order.
 */
package util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLayeredPane;

public class CTabPane extends JLayeredPane {

    /**
     * Last pointer position in pane coordinates; dragTab measures each move from here and then
     * advances it.
     */
    private Point start;

    public CTabPane() {
        setLayout(new LayoutManager() {
            public void addLayoutComponent(String name, Component comp) {
            }
            public void removeLayoutComponent(Component comp) {
            }
            // Reached only when no size is set on the pane, which then keeps its current size.
            public Dimension preferredLayoutSize(Container parent) {
                return parent.getSize();
            }
            public Dimension minimumLayoutSize(Container parent) {
                return parent.getSize();
            }
            public void layoutContainer(Container parent) {
                ArrayList<CTab> tabs = getTabs();
                // With no selected tab this is -1, so every tab falls into the i > selectedTab
                // branch.
                int selectedTab = getSelectedIndex();
                for (int i = 0; i < tabs.size(); i++) {
                    CTab tab = tabs.get(i);
                    // The selected tab goes to z-order 0, the front. Tabs left of it are given
                    // positions that grow with their distance from it; tabs right of it use their
                    // own index.
                    if (i < selectedTab) {
                        setComponentZOrder(tab, selectedTab - i);
                    } else if (i > selectedTab) {
                        setComponentZOrder(tab, i);
                    } else {
                        setComponentZOrder(tab, 0);
                    }
                }

                //set tab bounds
                int x=0;
                for(CTab tab: tabs) {
                    int width=tab.getWidth();
                    // A tab being dragged keeps the location set by dragTab, but its width still
                    // advances x so its slot stays open. Tabs are bottom-aligned, so shorter tabs
                    // sit lower.
                    if(!tab.isDragging()) {
                        tab.setLocation(x, getHeight() - tab.getHeight()); 
                    }
                    x+=width;
                }
            }
        });
    }

    @Override
    public String toString() {
        return "TabPane: "+getComponentCount();
    }

    public void dragTabStart(CTab target, Point point) {
        target.setDragging(true);
        // Converts the press point from tab coordinates to pane coordinates.
        start = new Point(target.getX()+point.x,target.getY()+point.y);
    }

    public void dragTabStop(CTab target) {
        target.setDragging(false);
        doLayout();
    }

    public void dragTab(CTab target, Point point) {
        Point mouse = new Point(target.getX()+point.x,target.getY()+point.y);
        Point diff = new Point(mouse.x - start.x,mouse.y - start.y);
        // Clamped so the tab stays within the row. Example: with tabs 60 and 80 wide, a 60-wide
        // tab moved to x=100 is set back to 80.
        int x=target.getX()+diff.x;
        if(x<0) x=0;

        if(x+target.getWidth()>getTabsWidth()) x=getTabsWidth()-target.getWidth();
        target.setLocation(x,target.getY());
        start = mouse;
        for (CTab tab : getTabs()) {
            int left = tab.getX();
            int mid = tab.getX()+(tab.getWidth()/2);
            int right = tab.getX()+tab.getWidth();
            if (tab != target) {
                int index = target.getIndex();
                // Together these cover the whole span from left to right. Any pointer position
                // over another tab therefore swaps the two indices and lays the row out again.
                boolean before=(mouse.x>=left && mouse.x<=mid);
                boolean after=(mouse.x>=mid && mouse.x<=right);
                if(before || after) {
                    target.setIndex(tab.getIndex());
                    tab.setIndex(index);
                    doLayout();
                }
            }
        }
    }

    @Override
    public Component add(Component component) {
        // The handlers cast the component to CTab, so only CTab instances should be added.
        component.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                CTab tab = (CTab)e.getComponent();
                if(tab.isDragging()) {
                    dragTab(tab, e.getPoint());
                }
            }
        });
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    dragTabStart((CTab)e.getComponent(), e.getPoint());
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Any button release ends a drag, and dragTabStop lays the row out again so the
                // dragged tab snaps into its slot.
                dragTabStop((CTab)e.getComponent());
            }
        });
        return super.add(component);
    }

    /**
     * Builds the list by index value from 0 to count-1, taking the first child that holds each
     * value. A tab whose index is out of range, or duplicates an earlier one, is left out.
     */
    public ArrayList<CTab> getTabs() {
        ArrayList<CTab> tabs = new ArrayList<CTab>();
        for (int i = 0; i < getComponentCount(); i++) {
            for (Component component : getComponents()) {
                CTab tab = (CTab) component;
                if (tab.getIndex() == i) {
                    tabs.add(tab);
                    break;
                }
            }
        }
        return tabs;
    }

    public int getTabCount() {
        return getComponentCount();
    }

    public int getTabsWidth() {
        int width=0;
        for(CTab tab: getTabs()) width+=tab.getWidth();
        return width;
    }
    
    public double getTabsWidthDivider() {
        // Reserves 30 pixels and returns the factor by which the tabs must shrink to fit. Example:
        // a pane 330 wide with tabs 400 wide gives 300/400 = 0.75; when the tabs already fit, the
        // result is 1.0.
        int width=getWidth()-30;
        if(width>=getTabsWidth()) return 1.0f;
        return (double)width/getTabsWidth();
    }

    public int getSelectedIndex() {
        // Returns the index value, not the component position, of the first ON tab in index order,
        // or -1 if there is none.
        for (CTab tab : getTabs()) {
            if (tab.isSelected()) {
                return tab.getIndex();
            }
        }
        return -1;
    }
}
