/*
 * Arranges dock strips around the edges of a layered pane and gives the remaining space to the
 * desktop's frame box. Every child is treated as a CDock keyed by a side code and a bar number.
 * getDock finds or creates one; a new one gets a drop target wired to the desktop's drag-and-drop
 * handler and triggers a fresh layout. doLayout stacks the left and right docks first, then fits
 * the top and bottom docks between them, and finally sizes the frame box to the centre that is
 * left. The bounds getters and getNextBar read the same children to report the occupied edge areas
 * and the next free bar number.
 */
package util.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.util.ArrayList;

import javax.swing.JLayeredPane;

public class CPanelBox extends JLayeredPane {

    /**
     * Side codes matched against each CDock's getDock(). doLayout positions only LEFT, RIGHT, TOP
     * and BOTTOM docks, so a FLOAT dock keeps whatever bounds it already has.
     */
    public final static int FLOAT = 0;
    public final static int TOP = 1;
    public final static int LEFT = 2;
    public final static int RIGHT = 3;
    public final static int BOTTOM = 4;

    /**
     * Assumes the parent is a CDesktop; the cast throws ClassCastException otherwise.
     */
    private CDesktop getDesktop() {
        return (CDesktop) getParent();
    }

    public CDock getDock(int dock, int bar) {
        for (Component component : getComponents()) {
            // Every child must be a CDock, or this cast throws.
            CDock target = (CDock) component;
            if (target.getDock() == dock && target.getBar() == bar) {
                return target;
            }
        }
        // No dock matched, so a new one is created and made a move-only drop target. The box is
        // then laid out again so the new strip takes space at once.
        CDock target = new CDock(dock, bar);
        new DropTarget(target, DnDConstants.ACTION_MOVE, getDesktop().getDragDrop());
        add(target);
        doLayout();
        return target;
    }

    /**
     * Results keep the container's component order, not bar order.
     */
    public ArrayList<CDock> getDocks(int dock) {
        ArrayList<CDock> results = new ArrayList<CDock>();
        for (Component component : getComponents()) {
            CDock target = (CDock) component;
            if (target.getDock() == dock) {
                results.add(target);
            }
        }
        return results;
    }

    @Override
    public void doLayout() {
        // Left and right docks are placed first so that their total widths narrow the top and
        // bottom strips. Example: an 800x600 box with one left dock of minimum width 30 and one
        // top dock of minimum height 29 gives the top dock the bounds (30,0,770,29).
        int left = 0;
        for (CDock dock : getDocks(LEFT)) {
            Dimension size = dock.getMinimumSize();
            dock.setBounds(left, 0, size.width, getHeight());
            dock.doLayout();
            left+=dock.getWidth();
        }
        int right = 0;
        for (CDock dock : getDocks(RIGHT)) {
            Dimension size = dock.getMinimumSize();
            dock.setBounds(getWidth() - right - size.width, 0, size.width, getHeight());
            dock.doLayout();
            right+=dock.getWidth();
        }
        int top = 0;
        for (CDock dock : getDocks(TOP)) {
            Dimension size = dock.getMinimumSize();
            dock.setBounds(left, top, getWidth() - left - right, size.height);
            dock.doLayout();
            top+=dock.getHeight();
        }
        int bottom = 0;
        for (CDock dock : getDocks(BOTTOM)) {
            Dimension size = dock.getMinimumSize();
            dock.setBounds(left, getHeight() - bottom - size.height, getWidth() - left - right, size.height);
            dock.doLayout();
            bottom+=dock.getHeight();
        }
        // The frame box is a sibling within the desktop, so the centre rectangle is shifted by
        // this box's own position into parent coordinates.
        getDesktop().getFrameBox().setBounds(getX() + left,getY() + top,getWidth()-left-right,getHeight()-top-bottom);
        getDesktop().getFrameBox().doLayout();
    }

    /**
     * Sums the current widths from the last layout, not the minimum sizes.
     */
    public Rectangle getLeftBounds() {
        int width=0;
        for(CDock dock: getDocks(LEFT)) width+=dock.getWidth();
        return new Rectangle(0,0,width,getHeight());
    }

    public Rectangle getRightBounds() {
        int width=0;
        for(CDock dock: getDocks(RIGHT)) width+=dock.getWidth();
        return new Rectangle(getWidth()-width,0,width,getHeight());
    }

    public Rectangle getTopBounds() {
        Rectangle left=getLeftBounds();
        Rectangle right=getRightBounds();
        int height=0;
        for(CDock dock: getDocks(TOP)) height+=dock.getHeight();
        return new Rectangle(left.width,0,getWidth()-left.width-right.width,height);
    }

    public Rectangle getBottomBounds() {
        Rectangle left=getLeftBounds();
        Rectangle right=getRightBounds();
        int height=0;
        for(CDock dock: getDocks(BOTTOM)) height+=dock.getHeight();
        return new Rectangle(left.width,getHeight()-height,getWidth()-left.width-right.width,height);
    }

    public int getNextTopBar() {
        return getNextBar(TOP);
    }

    public int getNextBottomBar() {
        return getNextBar(BOTTOM);
    }

    public int getNextLeftBar() {
        return getNextBar(LEFT);
    }

    public int getNextRightBar() {
        return getNextBar(RIGHT);
    }

    /**
     * Returns the highest bar number on that side plus one. This gives 1 when the side is empty
     * and 4 when bars 1 and 3 exist.
     */
    private int getNextBar(int dock) {
        int bar = 0;
        for (CDock target : getDocks(dock)) {
            if (target.getBar() > bar) {
                bar = target.getBar();
            }
        }
        return bar + 1;
    }
}
