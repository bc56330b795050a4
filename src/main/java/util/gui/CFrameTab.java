/*
 * Defines the tab shown for one frame: a small label with a blank-file icon, a name cut to twelve
 * characters and no button, drawn from strips of the shared group image.
 */
package util.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import util.CIcon;
import util.CImageIcon;

public class CFrameTab extends CTab
{
    //***********************************************************************************************
    //CONSTRUCTOR

    public CFrameTab(Component parent, Component target)
    {
        super(parent, target);

        JLabel label = getLabel();
        label.setFont(new Font("Arial", Font.PLAIN, 11));
        label.setIcon(CIcon.FILE_BLANK.getIcon());

        // Names over 12 characters keep their first 12 plus an ellipsis, e.g. spritesheet_01 (14
        // characters) becomes spritesheet_...
        if (getName().length() > 12)
            label.setText(getName().substring(0, 12)+"...");

        setButtonEnabled(false);
    }

    //***********************************************************************************************

    public CFrameTab getThis()
    {
        return this;
    }

    //===============================================================================================

    public BufferedImage[][] getTabGraphics()
    {
        CImageIcon image = new CImageIcon("group");

        int width = 5;
        int height = 24;

        // Twelve 5 by 24 strips are cut from row 20 of the group image, starting at x 18 and
        // stepping 6, so one pixel separates neighbours. They run left, middle and right for off,
        // then over, on and drag in turn.
        BufferedImage tab_l_off = image.getSubImage(18, 20, width, height);
        BufferedImage tab_m_off = image.getSubImage(24, 20, width, height);
        BufferedImage tab_r_off = image.getSubImage(30, 20, width, height);

        BufferedImage tab_l_over = image.getSubImage(36, 20, width, height);
        BufferedImage tab_m_over = image.getSubImage(42, 20, width, height);
        BufferedImage tab_r_over = image.getSubImage(48, 20, width, height);

        BufferedImage tab_l_on = image.getSubImage(54, 20, width, height);
        BufferedImage tab_m_on = image.getSubImage(60, 20, width, height);
        BufferedImage tab_r_on = image.getSubImage(66, 20, width, height);

        BufferedImage tab_l_drag = image.getSubImage(72, 20, width, height);
        BufferedImage tab_m_drag = image.getSubImage(78, 20, width, height);
        BufferedImage tab_r_drag = image.getSubImage(84, 20, width, height);

        BufferedImage[] tab_l = new BufferedImage[] {tab_l_off, tab_l_over, tab_l_on, tab_l_drag};
        BufferedImage[] tab_m = new BufferedImage[] {tab_m_off, tab_m_over, tab_m_on, tab_m_drag};
        BufferedImage[] tab_r = new BufferedImage[] {tab_r_off, tab_r_over, tab_r_on, tab_r_drag};

        // The result is indexed first by piece (left, middle, right), then by state (off, over,
        // on, drag).
        return new BufferedImage[][] {tab_l, tab_m, tab_r};
    }

    //***********************************************************************************************
}
