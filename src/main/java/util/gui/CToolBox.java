/*
 * Lays out docked toolbars in strips around the edges of a layered pane and gives the rectangle
 * left in the middle to the desktop's panel box. All toolbars sit in one list, each tagged with a
 * dock code. The count methods and getTools rebuild per-dock sublists from that list on every
 * call. The custom layout manager uses those counts to cut fixed 29-pixel strips. Layout needs the
 * parent to be a CDesktop, because getDesktop casts it.
 */
package util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JLayeredPane;

public class CToolBox extends JLayeredPane {

    /**
     * Dock codes are compared against CToolBar.getDock(). FLOAT toolbars are kept in the list but
     * never added as children, so the layout never positions them.
     */
    public static final int FLOAT = 0, TOP = 1, LEFT = 2, RIGHT = 3, BOTTOM = 4;
    /**
     * Insertion order here sets the order of strips within each dock: earlier toolbars sit nearer
     * the outer edge for top and left, and nearer the centre for right and bottom.
     */
    private ArrayList<CToolBar> tools = new ArrayList<CToolBar>();

    public CToolBox() {
        setLayout(new LayoutManager() {
            public void addLayoutComponent(String name, Component comp) {

            }

            public void removeLayoutComponent(Component comp) {

            }

            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(20, 20);
            }

            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(20, 20);
            }

            public void layoutContainer(Container parent) {
                // Every strip is a fixed 29 pixels thick, whatever size the toolbar prefers.
                int height = 29;
                int width = 29;
                int topHeight = getTopCount() * height;
                int bottomHeight = getBottomCount() * height;
                int leftWidth = getLeftCount() * width;
                int rightWidth = getRightCount() * width;
                // Example: an 800x600 box with 2 top and 1 left toolbar gives topHeight 58 and
                // leftWidth 29, so the centre is (29, 58, 771, 542). Too many bars make these
                // sizes negative.
                int frameWidth = getWidth() - leftWidth - rightWidth;
                int frameHeight = getHeight() - topHeight - bottomHeight;
                Rectangle groupSize = new Rectangle(leftWidth, topHeight, frameWidth, frameHeight);

                // Top and bottom strips span the full width. Side strips fill only the height
                // between them, starting at topHeight.
                for (int i = 0; i < getTopCount(); i++) {
                    getTools(TOP).get(i).setBounds(0, i * height, getWidth(), height);
                }

                for (int i = 0; i < getLeftCount(); i++) {
                    getTools(LEFT).get(i).setBounds(i * width, topHeight, width, frameHeight);
                }

                for (int i = 0; i < getRightCount(); i++) {
                    // Right strips are packed against the right edge. With 2 right bars, index 0
                    // is at x = width - 58 and index 1 at x = width - 29. Bottom strips are placed
                    // the same way vertically.
                    getTools(RIGHT).get(i).setBounds(getWidth() - ((getRightCount() - i) * width), topHeight, width, frameHeight);
                }

                for (int i = 0; i < getBottomCount(); i++) {
                    getTools(BOTTOM).get(i).setBounds(0, getHeight() - ((getBottomCount() - i) * height),
                            getWidth(), height);
                }

                getDesktop().getPanelBox().setBounds(groupSize);
                // Laying out the panel box at once keeps its contents in step with its new bounds.
                getDesktop().getPanelBox().doLayout();

            }
        });
    }

    private CDesktop getDesktop() {
        // A parent that is not a CDesktop throws ClassCastException when the layout runs.
        return (CDesktop) getParent();
    }

    public int getTopCount() {
        return getTools(TOP).size();
    }

    public int getBottomCount() {
        return getTools(BOTTOM).size();
    }

    public int getLeftCount() {
        return getTools(LEFT).size();
    }

    public int getRightCount() {
        return getTools(RIGHT).size();
    }

    public int getFloatCount() {
        return getTools(FLOAT).size();
    }

    /**
     * Returns a new list on each call, empty when no toolbar matches, so changing it leaves the
     * stored list as it is.
     */
    public ArrayList<CToolBar> getTools(int dock) {
        ArrayList<CToolBar> results = new ArrayList<CToolBar>();

        for (CToolBar tool : tools) {
            if (tool.getDock() == dock) {
                results.add(tool);
            }
        }

        return results;
    }

    public void addTool(CToolBar toolbar) {
        tools.add(toolbar);

        // A floating toolbar is recorded but not made a child of this pane.
        if (toolbar.getDock() != FLOAT) {
            add(toolbar);
        }
    }
}
