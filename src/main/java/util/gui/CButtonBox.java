/*
 * Builds a horizontal row of title-bar style buttons whose combination is chosen by a mode number,
 * while a subclass supplies every image and handles clicks. setMode discards the old buttons,
 * creates fresh ones and adds the chosen subset through the overridden add. That add sums the
 * button widths, so the box can size itself to fit the row exactly. Each button builds its three
 * state icons from the subclass images and reports clicks back through doAction with its type.
 */
package util.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLayeredPane;

public abstract class CButtonBox extends JLayeredPane {
    /**
     * Mode values for setMode; each name lists its buttons left to right, and any other value adds
     * no buttons.
     */
    public final static int CLOSE = 0;
    public final static int MIN_CLOSE = 1;
    public final static int RESTORE_CLOSE = 2;
    public final static int MIN_MAX_CLOSE = 3;
    public final static int MIN_RESTORE_CLOSE = 4;
    public final static int RESTORE_MAX_CLOSE = 5;
    
    /**
     * Button types passed to getButtonImage and doAction.
     */
    public final static int TYPE_CLOSE = 0;
    public final static int TYPE_MIN = 1;
    public final static int TYPE_MAX = 2;
    public final static int TYPE_RESTORE = 3;
    
    private CButton min;
    private CButton max;
    private CButton close;
    private CButton restore;
    
    public final static int STATE_OFF = 0;
    public final static int STATE_OVER = 1;
    public final static int STATE_ON = 2;
    
    private int width;
    
    /**
     * setMode runs from this constructor, so the subclass's abstract image methods are called
     * before the subclass's own field initializers and constructor body have run.
     */
    public CButtonBox(int mode){
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        setMode(mode);
    }
    
    public void setMode(int mode){
        removeAll();
        // Reset before adding because add accumulates into width; all four buttons are created
        // even when the mode uses fewer.
        width = 0;
        min = new CButton(TYPE_MIN);
        max = new CButton(TYPE_MAX);
        close = new CButton(TYPE_CLOSE);
        restore = new CButton(TYPE_RESTORE);
        switch (mode){
            case CLOSE:
                add(close); break;
            case MIN_CLOSE:
                add(min);
                add(close); break;
            case RESTORE_CLOSE:
                add(restore);
                add(close); break;
            case MIN_MAX_CLOSE:
                add(min);
                add(max);
                add(close); break;
            case MIN_RESTORE_CLOSE:
                add(min);
                add(restore);
                add(close); break;
            case RESTORE_MAX_CLOSE:
                add(restore);
                add(max);
                add(close); break;
        }
        // Height comes from the close button, which every mode includes; MIN_CLOSE with
        // 20-pixel-wide buttons gives a box 40 wide.
        setSize(width, close.getHeight());
    }
    
    @Override
    public Component add(Component comp) {
        // Relies on the component already having a size; CButton sets its size in its constructor,
        // so getWidth is meaningful here.
        width += comp.getWidth();
        return super.add(comp);
    }
    
    public abstract BufferedImage getOffImage();
    public abstract BufferedImage getOverImage();
    public abstract BufferedImage getOnImage();
    public abstract BufferedImage getButtonImage(int type, int state);
    public abstract void doAction(int type);
    
    private class CButton extends JButton{
        public CButton(final int type){
            // The size is fixed to the off image and also used as the preferred size, which
            // FlowLayout lays out by, so with zero gaps the buttons sit edge to edge.
            setSize(getOffImage().getWidth(), getOffImage().getHeight());
            setMinimumSize(getSize());
            setPreferredSize(getSize());
            setBorder(null);
            setContentAreaFilled(false);
            setFocusable(false);
            BufferedImage off = getOffImage();
            BufferedImage over = getOverImage();
            BufferedImage on = getOnImage();
            // For each state, the type's glyph is painted onto the image returned by the matching
            // getter, and that composite becomes the normal, rollover or pressed icon.
            off.getGraphics().drawImage(getButtonImage(type, STATE_OFF), 0, 0, null);
            over.getGraphics().drawImage(getButtonImage(type, STATE_OVER), 0, 0, null);
            on.getGraphics().drawImage(getButtonImage(type, STATE_ON), 0, 0, null);
            setIcon(new ImageIcon(off));
            setRolloverIcon(new ImageIcon(over));
            setPressedIcon(new ImageIcon(on));
            // Types without a case below, such as TYPE_RESTORE, keep this default text.
            String toolTip = "Unknown";
            switch (type){
                case TYPE_CLOSE: toolTip = "Close"; break;
                case TYPE_MIN: toolTip = "Minimize"; break;
                case TYPE_MAX: toolTip = "Maximize"; break;
            }
            setToolTipText(toolTip);
            addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    doAction(type);
                }
            });
        }
    }
}
