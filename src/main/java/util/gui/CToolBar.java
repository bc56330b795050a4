/*
 * Builds a fixed, non-floating toolbar that records which panel-box side and bar it belongs to,
 * and paints a stretched background image. Chainable add methods create fixed-size labels,
 * icon-only action buttons, toggles and combo boxes. Toggles follow a CProperty option's Boolean
 * value. Combo boxes are bound both ways to their option, so a change on either side reaches the
 * other. lockSize pins the size of each added label, button, toggle and combo box, so FlowLayout
 * neither stretches nor shrinks them.
 */
package util.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import util.CAction;
import util.CImageIcon;
import util.CProperty;
import util.gui.panels.CComboBoxModel;

public class CToolBar extends JToolBar {

    /**
     * Side code from CPanelBox and a bar number; they are only stored here for callers to read.
     */
    private int dock;
    private int bar;

    public CToolBar() {
        this(CPanelBox.TOP);
    }

    public CToolBar(int dock) {
        setDock(dock);
        setFloatable(false);
        setMinimumSize(new Dimension(29, 29));
        setPreferredSize(getMinimumSize());
        // FlowLayout gaps are 2 by default, with a horizontal gap of 3 for RIGHT docks; the TOP
        // case keeps the default values.
        int left = 2;
        int top = 2;
        switch (dock) {
            case CPanelBox.TOP:
                top = 2;
                break;
            case CPanelBox.RIGHT:
                left = 3;
                break;
        }
        setLayout(new FlowLayout(FlowLayout.LEFT, left, top));
    }

    public void setDock(int dock) {
        this.dock = dock;
    }

    public int getDock() {
        return dock;
    }

    public void setBar(int bar) {
        this.bar = bar;
    }

    public int getBar() {
        return bar;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Stretches a 4x32 slice of the frame image over the whole bar, then paints the children
        // on top.
        CImageIcon image = new CImageIcon("frame");
        BufferedImage hbar = image.getSubImage(0, 0, 4, 32);
        g.drawImage(hbar, 0, 0, getWidth(), getHeight(), null);
        paintComponents(g);
    }
    private static Font FONT = new Font("Tahoma", Font.PLAIN, 11);

    @Override
    public void addSeparator() {
        addSeparator(new Dimension(3, 24));
    }

    public CToolBar addLabel(String text) {
        add(new CLabel(this, text));
        return this;
    }

    public CToolBar addButton(int action) {
        add(new CButton(this, action));
        return this;
    }

    public CToolBar addToggle(int action, CProperty.CPropertyOption property) {
        add(new CToggle(this, action, property));
        return this;
    }

    public CToolBar addComboBox(CProperty.CPropertyOption property) {
        add(new CComboBox(this, property, null, null));
        return this;
    }

    public CToolBar addComboBox(CProperty.CPropertyOption property, String label, String toolTipText) {
        add(new CComboBox(this, property, label, toolTipText));
        return this;
    }

    /**
     * Setting preferred, minimum and maximum to the same size keeps the layout from resizing the
     * component.
     */
    public void lockSize(JComponent target, int width, int height) {
        target.setSize(width, height);
        target.setPreferredSize(target.getSize());
        target.setMinimumSize(target.getSize());
        target.setMaximumSize(target.getSize());
    }

    private class CLabel extends JLabel {

        public CLabel(CToolBar parent, String text) {
            setText(text);
            setFont(FONT);
            setForeground(new Color(35, 35, 35));
            setBorder(BorderFactory.createEmptyBorder(2, 4, 0, 2));
            // Width is the text width plus the 4- and 2-pixel border insets, so 50-pixel text
            // gives a 56 by 22 label.
            lockSize(this, getFontMetrics(CToolBar.FONT).stringWidth(getText()) + getInsets().left + getInsets().right, 22);
        }
    }

    private class CButton extends JButton {

        public CButton(CToolBar parent, int action) {
            setOpaque(false);
            setFocusable(false);
            setHorizontalAlignment(SwingConstants.CENTER);
            setAction(CAction.getAction(action));
            lockSize(this, 22, 24);
        }

        /**
         * setAction passes the action's name through setText; blanking it here leaves the button
         * showing only its icon.
         */
        @Override
        public void setText(String text) {
            super.setText("");
        }
    }

    public class CToggle extends JToggleButton {

        public CToggle(CToolBar parent, int action, final CProperty.CPropertyOption property) {
            setOpaque(false);
            setFocusable(false);
            setHorizontalAlignment(SwingConstants.CENTER);
            setAction(CAction.getAction(action));
            // The property's value must be a Boolean. The listener below keeps the toggle in step
            // with later changes.
            setSelected((Boolean) property.getValue());
            lockSize(this, 22, 24);
            property.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    setSelected((Boolean) evt.getNewValue());
                }
            });
        }

        @Override
        public void setText(String text) {
            super.setText("");
        }
    }

    public class CComboBox extends JComboBox {

        public CComboBox(CToolBar parent, final CProperty.CPropertyOption property, String label, String toolTipText) {
            // The label is added to the toolbar before this combo box, which is added only after
            // construction, so the label appears to its left.
            if (label != null) {
                parent.addLabel(label);
            }
            setToolTipText(toolTipText);
            setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 2));
            lockSize(this, 100, 22);
            setModel((CComboBoxModel) property.getValue());
            addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        CComboBox combo = (CComboBox) e.getSource();
                        CComboBoxModel model = (CComboBoxModel) combo.getModel();
                        // A copy of the model is stored. The property listener below then installs
                        // that copy as this box's model.
                        property.setValue(new CComboBoxModel(model));
                    }
                }
            });
            property.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    setModel((CComboBoxModel) evt.getNewValue());
                }
            });
        }

        @Override
        public void setModel(ComboBoxModel model) {
            super.setModel(model);
            // Width fits the longest item text plus 50 and the insets (4 and 2). Example: a
            // longest item 60 pixels wide gives 116, and an empty model gives 100. Height is kept
            // at its current value.
            int width = 0;
            for (int i = 0; i < model.getSize(); i++) {
                Object value = model.getElementAt(i);
                int twidth = getFontMetrics(CToolBar.FONT).stringWidth("" + value);
                if (twidth + 50 + getInsets().left + getInsets().right > width) {
                    width = twidth + 50 + getInsets().left + getInsets().right;
                }
            }
            if (width == 0) {
                width = 100;
            }
            lockSize(this, width, getHeight());
            // Only a model with two or more items leaves the box enabled.
            if (model.getSize() > 1) {
                setEnabled(true);
            } else {
                setEnabled(false);
            }
        }
    }
}
