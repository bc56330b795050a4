/*
 * Draws a tab for a target component: a label and a close button over a background built from
 * three image slices. The state (OFF, OVER, ON, or DRAGGING while a drag is active) selects the
 * column of tabGraphics to paint. setState shows the close button only when the tab is ON and the
 * button is enabled, then lays the tab out again. Hovering switches between OFF and OVER but never
 * leaves ON. The tab's index follows the target's "index" property, and releasing the close button
 * disables the target.
 */
package util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

import util.CImageIcon;

public class CTab extends JLayeredPane {

    /**
     * These also serve as column indexes into tabGraphics. The code here never passes DRAGGING to
     * setState; it is applied only while painting.
     */
    public final static int OFF = 0;
    public final static int OVER = 1;
    public final static int ON = 2;
    public final static int DRAGGING = 3;

    /**
     * Row indexes into tabGraphics for the left cap, the stretchable middle and the right cap.
     */
    public final static int LEFT = 0;
    public final static int MIDDLE = 1;
    public final static int RIGHT = 2;

    private Component target;
    private JLabel label;
    private CloseButton button ;
    private int state;
    private int index;
    private boolean buttonEnabled=true;
    private boolean dragging=false;
    /**
     * Initialized before the constructor body runs, so doLayout, called through setState, can
     * already read the slice sizes.
     */
    private BufferedImage tabGraphics[][]=getTabGraphics();

    public CTab(Component parent, Component target) {
        this.target=target;
        Font font = new Font("Tahoma", Font.PLAIN, 10);
        label = new JLabel();
        label.setFont(font);
        label.setForeground(new Color(65, 65, 65));
        label.setText(target.getName());
        add(label);
        // The button must exist before setState, which sets its visibility; the listeners are
        // attached last.
        button = new CloseButton();
        add(button);

        setName(target.getName());
        setState(OFF);
        listeners();
    }
    
    @Override
    public void doLayout() {
        // Content width is the text width, plus the icon width and gap when an icon is set. Height
        // is that of the 19-pixel middle slice.
        int width=label.getFontMetrics(label.getFont()).stringWidth(label.getText());
        int height=tabGraphics[MIDDLE][0].getHeight();
        if(label.getIcon()!=null) {
            width+=label.getIcon().getIconWidth()+label.getIconTextGap();
        }
        // The label sits one pixel inside the 5-pixel left cap. The button is centred vertically
        // on the label: (19-11)/2 rounds to 4, and adding 1 gives y=5.
        label.setLocation(tabGraphics[LEFT][0].getWidth()+1,1);
        label.setSize(width,height);
        button.setLocation(label.getX()+label.getWidth()+3,(int)(Math.round((double)(label.getHeight()-button.getHeight())/2)+1));
        // Adds all three slice widths (15 pixels), and the 11-pixel button only when it is
        // visible. Example: 40-pixel text with no icon gives a 55-pixel tab when OFF, and 66 when
        // ON with the button enabled.
        width+=tabGraphics[LEFT][0].getWidth()+tabGraphics[MIDDLE][0].getWidth()+tabGraphics[RIGHT][0].getWidth();
        if (button.isVisible()) {
            width+=button.getWidth();
        }
        setSize(width,height);
        repaint();
    }
    
    public BufferedImage[][] getTabGraphics() {
        // Cuts twelve 5x19 slices at 6-pixel steps starting at x=18. They are returned as
        // [position][state], so rows match LEFT/MIDDLE/RIGHT and columns match the state codes.
        CImageIcon image = new CImageIcon("group");
        BufferedImage tab_l_off = image.getSubImage(18,0,5,19);
        BufferedImage tab_m_off = image.getSubImage(24,0,5,19);
        BufferedImage tab_r_off = image.getSubImage(30,0,5,19);
        BufferedImage tab_l_over = image.getSubImage(36,0,5,19);
        BufferedImage tab_m_over = image.getSubImage(42,0,5,19);
        BufferedImage tab_r_over = image.getSubImage(48,0,5,19);
        BufferedImage tab_l_on = image.getSubImage(54,0,5,19);
        BufferedImage tab_m_on = image.getSubImage(60,0,5,19);
        BufferedImage tab_r_on = image.getSubImage(66,0,5,19);
        BufferedImage tab_l_drag = image.getSubImage(72,0,5,19);
        BufferedImage tab_m_drag = image.getSubImage(78,0,5,19);
        BufferedImage tab_r_drag = image.getSubImage(84,0,5,19);
        return new BufferedImage[][] {{tab_l_off,tab_l_over,tab_l_on,tab_l_drag},{tab_m_off,tab_m_over,tab_m_on,tab_m_drag},{tab_r_off,tab_r_over,tab_r_on,tab_r_drag}};
    }
    
    public CTab getThis() {
        return this;
    }
    
    @Override
    public String toString() {
        return "Tab: "+getName();
    }

    public void listeners() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (state != ON) {
                    setState(OVER);
                }
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                // Re-applying the current state lays out and repaints the tab, which clears the
                // dragging look and picks up any change made by setButtonEnabled.
                setDragging(false);
                setState(getState());
            }
            @Override
            public void mouseExited(MouseEvent e) {
                if (state != ON) {
                    setState(OFF);
                }
            }
        });
        // Keeps index in step with the target; the new value must be an Integer.
        getTarget().addPropertyChangeListener("index", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                setIndex((Integer) evt.getNewValue());
            }
        });
    }
    
    public void setState(int state) {
        this.state = state;
        // Visibility is decided before doLayout, because doLayout counts the button's width only
        // when it is visible.
        button.setVisible((state == ON && buttonEnabled));
        doLayout();
    }
    
    public void setIcon(Icon icon) {
        getLabel().setIcon(icon);
    }
    
    /**
     * Takes effect at the next setState call.
     */
    public void setButtonEnabled(boolean buttonEnabled) {
        this.buttonEnabled=buttonEnabled;
    }
    
    public int getState()
    {
        return state;
    }
    
    public Component getTarget() {
        return target;
    }
    
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public boolean isSelected() {
        return (state==ON);
    }
    
    public void setDragging(boolean dragging) {
        this.dragging=dragging;
    }
    
    public boolean isDragging() {
        return this.dragging;
    }
    
    /**
     * Assumes the tab was added to a CTabPane; any other parent makes this cast throw.
     */
    @Override
    public CTabPane getParent() {
        return (CTabPane)super.getParent();
    }

    public final JLabel getLabel() {
        return label;
    }

    public final CloseButton getButton() {
        return button;
    }

    public class CloseButton extends AbstractButton {
        private CImageIcon image = new CImageIcon("group_icons");
        private BufferedImage close_off = image.getSubImage(0,0,7,7);
        private BufferedImage close_on = image.getSubImage(8,0,7,7);
        private boolean over=false;

        public CloseButton() {
            // The 2-pixel empty border on every side leaves room for exactly the 7x7 icon inside
            // 11x11.
            setSize(11,11);
            setFocusable(false);
            setIcon(new ImageIcon(close_off));
            setRolloverIcon(new ImageIcon(close_on));
            // Swing's own rollover is off; the over flag set by this listener drives the hover
            // painting instead.
            setRolloverEnabled(false);
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // Closing disables the target component; the tab itself is not removed here.
                    getTarget().setEnabled(false);
                }
                @Override
                public void mouseEntered(MouseEvent e) {
                    over=true;
                    repaint();
                }
                @Override
                public void mouseExited(MouseEvent e) {
                    over=false;
                    repaint();
                }
            });
        }

        @Override
        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if(over) {
                g2.setColor(new Color(172,172,172));
                g2.draw(new RoundRectangle2D.Float(0, 0, getWidth() - 1, getHeight() - 1, 4, 4));
                // Icons are drawn at the border inset, (2,2).
                getRolloverIcon().paintIcon(this, g2, getInsets().left, getInsets().top);
            } else {
                getIcon().paintIcon(this, g2, getInsets().left, getInsets().top);
            }
        }
    }

    @Override
    public void paintComponent(Graphics g) {
        int state=getState();
        // A drag overrides the stored state, but only for painting.
        if(isDragging()) state=DRAGGING;
        g.drawImage(tabGraphics[LEFT][state],0,0,null);
        // The middle slice is stretched to fill the space between the caps; for a 55-pixel tab it
        // is drawn 45 wide at x=5.
        g.drawImage(tabGraphics[MIDDLE][state],tabGraphics[LEFT][state].getWidth(),0,
                (this.getWidth()-tabGraphics[LEFT][state].getWidth()-tabGraphics[RIGHT][state].getWidth()),tabGraphics[MIDDLE][state].getHeight(),null);
        g.drawImage(tabGraphics[RIGHT][state],this.getWidth()-tabGraphics[RIGHT][state].getWidth(),0,null);
    }
}
