/*
 * Paints a framed box over the pane: first a flat gray fill, then edge images stretched along the
 * four sides, then the four corner images at their natural size. Nothing here overrides painting,
 * so the frame appears only when a caller passes a Graphics to paintBox.
 */
package util.gui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;

import util.CImageIcon;

public class CBox extends JLayeredPane{
    private ImageIcon tl = new CImageIcon("dock_tl");
    private ImageIcon t = new CImageIcon("dock_t");
    private ImageIcon tr = new CImageIcon("dock_tr");
    private ImageIcon l = new CImageIcon("dock_l");
    private ImageIcon r = new CImageIcon("dock_r");
    private ImageIcon bl = new CImageIcon("dock_bl");
    private ImageIcon b = new CImageIcon("dock_b");
    private ImageIcon br = new CImageIcon("dock_br");
    
    /**
     * Edges are drawn before corners so the corners cover the ends of the stretched strips. The
     * inner span is the pane size less a 2-pixel inset on each side, so a pane 100 wide gets a
     * 96-pixel top strip.
     */
    public void paintBox(Graphics g){
        int cx = 2, cy = 2;
        int cwidth = getWidth() - cx*2;
        int cheight = getHeight() - cy *2;
        g.setColor(new Color(99,99,99));
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(t.getImage(), tl.getIconWidth(), 0, cwidth, t.getIconHeight(), null);
        g.drawImage(b.getImage(), bl.getIconWidth(), getHeight() - b.getIconHeight(), cwidth, b.getIconHeight(), null);
        g.drawImage(tl.getImage(), 0, 0, null);
        g.drawImage(l.getImage(), 0, tl.getIconHeight(), l.getIconWidth(), cheight, null);
        g.drawImage(bl.getImage(), 0, getHeight() - bl.getIconHeight(), null);
        g.drawImage(tr.getImage(), getWidth() - tr.getIconWidth(), 0, null);
        g.drawImage(r.getImage(), getWidth() - tr.getIconWidth(), tl.getIconHeight(), r.getIconWidth(), cheight, null);
        g.drawImage(br.getImage(), getWidth() - br.getIconWidth(), getHeight() - bl.getIconHeight(), null);
    }
}
