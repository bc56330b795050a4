/*
 * Hosts the open editor frames as a stack inside a layered pane, with a strip of tabs above them
 * and a close button at the top right. The frames list sets the order that frame indices, tab
 * indices and getTabs() follow. addFrame appends, and removeFrame renumbers through checkFrames,
 * so a frame's index matches its position in the list. Selection goes through setSelected(CFrame),
 * which updates the global actions and marks every other frame unselected. Layout and painting
 * read the parent CDesktop's opened flag, and adding or removing a frame keeps that flag in line
 * with the frame count.
 */
package util.gui;

import ctool.Loader;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JLayeredPane;

import util.CAction;
import util.CIcon;
import util.CImageIcon;
import util.Common;
import util.gui.frames.CFrame;
import util.gui.frames.CHexFrame;
import util.struct.DFormat;

public class CFrameBox extends JLayeredPane
{
    //***********************************************************************************************
    //VARIABLES

    private CTabPane tabPane;
    /**
     * Holds the frames themselves; each one is resized to fill this pane on every layout.
     */
    private JLayeredPane framePane;
    private CFrameButtonBox frameButtonBox;

    /**
     * Position in this list equals each frame's index and its tab's index.
     */
    private ArrayList<CFrame> frames = new ArrayList<CFrame>();

    /**
     * Margins around the frame area: 30 on top leaves room for the tab strip, with 6, 7 and 6 on
     * the other sides.
     */
    private Insets insets = new Insets(30, 6, 7, 6);

    /**
     * Currently selected frame, or null when none is selected.
     */
    private CFrame selectFrame;

    //===============================================================================================
    //CONSTRUCTOR

    public CFrameBox()
    {
        tabPane = new CTabPane();
        framePane = new JLayeredPane();
        frameButtonBox = new CFrameButtonBox(CButtonBox.CLOSE);

        add(frameButtonBox);
        add(tabPane);
        add(framePane);

        setLayout(new LayoutManager()
        {
            public void addLayoutComponent(String name, Component comp) {}

            public void removeLayoutComponent(Component comp) {}

            public Dimension preferredLayoutSize(Container parent)
            {
                return CFrameBox.this.getPreferredSize();
            }

            public Dimension minimumLayoutSize(Container parent)
            {
                return CFrameBox.this.getMinimumSize();
            }

            // For a 400 by 300 box the tabs get x 7, y 4, width 362 and height 28, which leaves 26
            // pixels on the right for the button box. The frame area gets x 6, y 31 and a size of
            // 388 by 263.
            public void layoutContainer(Container parent)
            {
                // tab pane
                tabPane.setBounds(
                        insets.left+1, 4,
                        getWidth()-insets.left-insets.right-25-1, insets.top-2);
                tabPane.doLayout();

                // frames
                framePane.setBounds(
                        insets.left, insets.top+1,
                        getWidth()-insets.left-insets.right, getHeight()-insets.top-insets.bottom);

                // Frames are sized to the frame area here and in addFrame, because the plain
                // layered pane has no layout manager to size them.
                for (CFrame frame : getFrames())
                    frame.setSize(framePane.getSize());

                if (getDesktop().isOpened())
                {
                    frameButtonBox.setVisible(true);
                    // Right-aligned two pixels inside the right margin and 10 pixels down.
                    frameButtonBox.setLocation(
                            getWidth()-frameButtonBox.getWidth()-insets.right-2, 10);
                }
                else
                    frameButtonBox.setVisible(false);
            }
        });

        // With no frames, this disables New, Save, Import, Export and View Hex.
        setSelected(null);
    }

    //===============================================================================================

    public void setSelected(int index)
    {
        // An index past the end falls back to the last frame. A negative index, or no frames at
        // all, makes getFrame return null, which clears the selection.
        if (index >= getFrameCount())
            index = getFrameCount()-1;
        setSelected(getFrame(index));
    }

    public void setSelectedByFormat(DFormat format)
    {
        // Matches by path object identity, not equality; if several frames share the path, the
        // last one selected wins.
        for (CFrame frame : frames)
            if (frame.getFormat().getPath() == format.getPath())
                setSelected(frame);
    }

    public void setSelected(CFrame selectFrame)
    {
        // New, Save, Import and Export are always disabled here, and View Hex is enabled only
        // while a frame is selected.
        CAction.getAction(CAction.NEW).setEnabled(false);
        CAction.getAction(CAction.SAVE).setEnabled(false);

        CAction.getAction(CAction.IMPORT).setEnabled(false);
        CAction.getAction(CAction.EXPORT).setEnabled(false);

        CAction.getAction(CAction.HEX).setEnabled(selectFrame != null);
        // Null once the last frame is closed.
        this.selectFrame = selectFrame;

        if (selectFrame != null)
        {
            // show/hide frames & set tab selection
            for (CFrame frame : getFrames())
            {
                if (frame != selectFrame)
                    frame.setSelected(false);
            }

            selectFrame.setSelected(true);
            tabPane.doLayout();
        }
    }

    public CFrame getSelected()
    {
        return selectFrame;
    }

    //===============================================================================================

    public void addFrame(CFrame frame, boolean selected)
    {
        // add frame
        frame.setVisible(false);
        // The index is the count before adding, so it equals the frame's position once it is
        // appended.
        frame.setIndex(getFrameCount());
        frame.setSize(framePane.getSize());

        frames.add(frame);
        framePane.add(frame);

        // add tab
        CTab tab = new CFrameTab(tabPane, frame);
        tab.setIndex(frame.getIndex());
        tab.setIcon(frame.getFormat().getIcon().getIcon());
        // Hex views replace the format icon with the hex icon.
        if (frame instanceof CHexFrame)
            tab.setIcon(CIcon.HEX.getIcon());
        tab.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                getTabs();

                CTab target = (CTab)e.getComponent();
                // The tab's target is the frame passed to CFrameTab, so pressing a tab selects its
                // frame.
                setSelected((CFrame)target.getTarget());
            }
        });
        tabPane.add(tab);

        // set selected
        if (selected)
            setSelected(frame);

        // open desktop
        getDesktop().setOpened(true);
    }

    public void removeFrame(CFrame frame)
    {
        // remove frame & tab
        tabPane.remove(getTab(frame));
        framePane.remove(frame);
        frames.remove(frame);

        // unload format if no other frame still uses it
        boolean accept = true;
        // Formats are compared by reference, so a remaining frame that holds the same DFormat
        // object keeps it loaded.
        for (CFrame target : getFrames())
            if (frame.getFormat() == target.getFormat())
                accept = false;

        if (accept)
        {
            Common.msg("Removed Path: "+frame.getFormat().getPath());
            Loader.remove(frame.getFormat());
        }

        // set frame selection
        checkFrames();
        // frame still reports its old index, so the frame that slid into its place is chosen.
        // Removing A from A, B, C selects B, and removing C selects B through the clamp to the
        // last index.
        setSelected(frame.getIndex());

        // close desktop
        getDesktop().setOpened(getFrameCount() > 0);

        // redo layout
        getDesktop().doLayout();
    }

    private void checkFrames()
    {
        // check indices for frames
        for (int i = 0; i < getFrameCount(); i++)
        {
            CFrame frame = getFrames().get(i);
            frame.setIndex(i);
            // getTab looks the tab up by frame, so it still finds the tab before the tab's index
            // changes.
            getTab(frame).setIndex(i);
        }

        tabPane.doLayout();
    }

    //===============================================================================================

    public CTab getTab(CFrame frame)
    {
        for(CTab tab : getTabs())
            if (tab.getTarget() == frame)
                return tab;
        return null;
    }

    public ArrayList<CTab> getTabs()
    {
        // Tabs come back in frame order, not in the tab pane's component order, and a tab whose
        // target is no longer in frames is left out. Every component of the tab pane must be a
        // CTab for the cast below.
        ArrayList<CTab> tabs = new ArrayList<CTab>();
        for (CFrame frame : getFrames())
        {
            for (Component component : tabPane.getComponents())
            {
                CTab tab = (CTab)component;
                if (frame == tab.getTarget())
                    tabs.add(tab);
            }
        }
        return tabs;
    }

    public ArrayList<CFrame> getFrames()
    {
        return frames;
    }

    public CFrame getFrame(int index)
    {
        // Returns null for any index out of range, including -1 for an empty box.
        if ((index >= 0) && (index < getFrameCount()))
            return getFrames().get(index);
        return null;
    }

    public int getFrameCount()
    {
        return frames.size();
    }

    //===============================================================================================

    public CDesktop getDesktop()
    {
        // The box must sit directly in a CDesktop, because layout, painting and frame add and
        // remove all call this.
        return ((CDesktop)getParent());
    }

    //===============================================================================================

    public void paintComponent(Graphics g)
    {
        // The border and group background are drawn only while frames are open, so an empty
        // desktop shows nothing here.
        if (getDesktop().isOpened())
        {
            CDock.paintBox(g, getSize());
            CGroup.paintGroup(g, new Rectangle(4, 4, getWidth()-8, getHeight()-8));
        }
    }

    //***********************************************************************************************
    //BUTTON BOX

    private class CFrameButtonBox extends CButtonBox
    {
        //***********************************************************************************************
        //CONSTRUCTOR

        public CFrameButtonBox(int mode)
        {
            super(mode);
        }

        //===============================================================================================

        private CImageIcon getImage()
        {
            // Each call builds a new icon for the framebox sheet, and the getters cut 16 by 16
            // cells from its top row.
            return new CImageIcon("framebox");
        }

        public BufferedImage getOffImage()
        {
            return getImage().getSubImage(0, 0, 16, 16);
        }

        public BufferedImage getOverImage()
        {
            return getImage().getSubImage(16, 0, 16, 16);
        }

        public BufferedImage getOnImage()
        {
            return getImage().getSubImage(32, 0, 16, 16);
        }

        /**
         * Cells at x 48, 64 and 80 hold minimize, maximize and close. state does not change the
         * image, and any other type gets a blank transparent 16 by 16 image.
         */
        public BufferedImage getButtonImage(int type, int state)
        {
            switch (type)
            {
            case TYPE_CLOSE: return getImage().getSubImage(80, 0, 16, 16);
            case TYPE_MIN: return getImage().getSubImage(48, 0, 16, 16);
            case TYPE_MAX: return getImage().getSubImage(64, 0, 16, 16);
            }

            return new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        }

        //===============================================================================================

        public void doAction(int type)
        {
            switch (type)
            {
            case TYPE_CLOSE:
                // Disables the selected frame; the button is only visible while the desktop is
                // open.
                CFrameBox.this.getSelected().setEnabled(false); break;
            }
        }

        //***********************************************************************************************
    }

    //***********************************************************************************************
}
