/*
 * Shows a cell buffer's image and outline on a grid measured from a zero point at the display
 * panel's centre, with rulers along the top and left and a logo in the corner between them.
 * Scrollbar listeners repaint each ruler, and the ruler subtracts the scroll value from the zero
 * point so its ticks stay lined up with the grid. update passes a new buffer and drawing flags to
 * the panel, which repaints. centerDisplay depends on the panel already having its final size.
 */
package util.gui.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import util.CIcon;
import util.struct.graphics.CCellBuffer;

/**
 * Implements JScrollBar system and includes draw methods for designing on the
 * cell system.
 *
 */
public class FGridRender extends JScrollPane {

    /* Components */
    private FRule hrule; // Horizontal Ruler Header
    /**
     * Rulers are viewports placed as the column and row headers, so the scroll pane sizes them
     * along the view.
     */
    private FRule vrule; // Vertical Ruler Header
    private FCorner corner; // Corner Box
    private FDisplay displayPanel; // Main Rendering Panel

    /**
     * Creates a new scrolling display with horizontal and vertical rulers.
     */
    public FGridRender() {
        this.hrule = new FRule(FRule.HORIZONTAL);
        this.vrule = new FRule(FRule.VERTICAL);
        this.corner = new FCorner();

        // Headers and the corner must be installed before doLayout runs, because it reads both
        // header viewports and moves the corner to the front.
        this.setColumnHeader(hrule);
        this.setRowHeader(vrule);
        this.setCorner("UPPER_LEFT_CORNER", corner);
        JScrollBar hscroll = this.getHorizontalScrollBar();
        JScrollBar vscroll = this.getVerticalScrollBar();

        hscroll.setUnitIncrement(5);
        hscroll.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // Repainting is needed because the rulers draw their ticks from the current scroll
                // values instead of scrolling a view.
                hrule.repaint();
            }
        });

        vscroll.setUnitIncrement(5);
        vscroll.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
                vrule.repaint();
            }
        });

        this.setBorder(null);
        this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        this.setHorizontalScrollBarPolicy(
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        displayPanel = new FDisplay();
        setViewportView(displayPanel);
    }

    /**
     * Centers the display if the vertical scrollbar is still at the top. Call
     * this immediately after you know the size of the display.
     */
    public void centerDisplay() {
        JScrollBar hscroll = getHorizontalScrollBar();
        JScrollBar vscroll = getVerticalScrollBar();
        // Skipped when the vertical value is not zero, so a view the user has already scrolled
        // down is left where it is.
        if (vscroll.getValue() == 0) {
            // Puts the middle of the scroll range in view. For example, a maximum of 1000 with 400
            // visible gives the value 300.
            hscroll.setValue((hscroll.getMaximum() - hscroll.getVisibleAmount()) / 2);
            vscroll.setValue((vscroll.getMaximum() - vscroll.getVisibleAmount()) / 2);
        }
    }

    /**
     * Stretches the scrollbars over the ruler headers and keeps the corner on
     * top.
     */
    @Override
    public void doLayout() {
        super.doLayout();

        JViewport col = this.getColumnHeader();
        JViewport row = this.getRowHeader();
        JScrollBar vscroll = this.getVerticalScrollBar();
        JScrollBar hscroll = this.getHorizontalScrollBar();

        // After the default layout, the vertical bar is moved up to y 0 and lengthened by the
        // column header height. The horizontal bar is moved to x 0 and lengthened by the row
        // header width, so each bar also runs beside a ruler.
        vscroll.setBounds(vscroll.getX(), 0, vscroll.getWidth(),
                vscroll.getHeight() + col.getHeight());
        hscroll.setBounds(0, hscroll.getY(),
                hscroll.getWidth() + row.getWidth(), hscroll.getHeight());

        // Z-order 0 paints last, which keeps the corner drawn over any scrollbar ends that now
        // overlap it.
        this.setComponentZOrder(corner, 0);
    }

    /**
     * Returns the zero point of the display
     *
     * @return the center of the display panel
     */
    private Point getZeroPoint() {
        // Integer halves of the panel size; a 500 by 500 panel gives (250, 250). The grid, the
        // centre lines, the buffer offsets and the ruler labels all measure from this point.
        return new Point(displayPanel.getWidth() / 2, displayPanel.getHeight() / 2);
    }

    /**
     * Updates the state of the displayPanel
     *
     * @param buffer
     * @param gridEnabled
     * @param renderEnabled
     * @param outlineEnabled
     */
    public void update(CCellBuffer buffer, boolean gridEnabled,
            boolean renderEnabled, boolean outlineEnabled) {
        displayPanel.update(buffer, gridEnabled, renderEnabled, outlineEnabled);
    }

    /**
     * A Rule Viewport for 1-Dimensional scrolling and measuring
     *
     */
    private class FRule extends JViewport {

        public static final int HORIZONTAL = 0; // Public constants of rule
        public static final int VERTICAL = 1; // orientations

        private int orientation; // Whether this rule is horiz or vert

        /**
         * Create the new rule
         *
         * @param orientation
         */
        public FRule(int orientation) {
            this.orientation = orientation;
            // Only the thickness, 20 pixels, matters, because the scroll pane stretches each
            // header along its own axis.
            setSize(20, 20);
            setPreferredSize(getSize());
            setMinimumSize(getSize());
        }

        /**
         * paint the rule in the correct position depending on which scrolling
         * pane it is next to
         *
         * @param g the graphics object
         */
        @Override
        public void paintComponent(Graphics g) {

            g.setColor(this.getBackground());
            g.fillRect(0, 0, this.getWidth(), this.getHeight());

            Font font = new Font("Tahoma", Font.PLAIN, 10);
            Color fontColor = new Color(35, 35, 35);
            Color color = new Color(100, 100, 100);

            int hscroll = FGridRender.this.getHorizontalScrollBar().getValue();
            int vscroll = FGridRender.this.getVerticalScrollBar().getValue();
            Point zero = FGridRender.this.getZeroPoint();
            // Converts the zero point from panel coordinates into this ruler's coordinates by
            // subtracting how far the view has scrolled.
            Point center = new Point(zero.x - hscroll, zero.y - vscroll);
            int size = 64;
            g.setColor(color);
            g.setFont(font);

            Graphics2D g2 = (Graphics2D) g;

            if (this.orientation == HORIZONTAL) {
                g.drawLine(0, this.getHeight() - 1, this.getWidth(), this.getHeight() - 1);

                // Counts major marks to the left and right of zero. With center.x 250 and width
                // 400, minCount is 4 and maxCount is ceil(150 / 64) = 3. The loop then draws marks
                // from -256 to 128, and the first mark at x -6 is only partly visible.
                int minCount = (int) Math.ceil((double) center.x / size);
                int maxCount = (int) Math.ceil((double) (this.getWidth() - center.x) / size);

                for (int i = -minCount; i < maxCount; i++) {
                    int x = center.x + (i) * size;
                    g.setColor(color);
                    g.drawLine(x, 0, x, this.getHeight());

                    // size / 8 gives eight minor ticks 8 pixels apart, starting at the major mark
                    // and running between y 13 and 18.
                    for (int j = 0; j < size / 8; j++) {
                        g.drawLine(x + j * 8, 13, x
                                + j * 8, 18);
                    }

                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    g2.setColor(fontColor);
                    // The label is the distance in pixels from zero, placed 6 pixels to the right
                    // of the mark with its baseline at y 10.
                    g2.drawString("" + i * size, x + 6, 10);
                }
            } else {
                g.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight());

                int minCount = (int) Math.ceil((double) center.y / size);
                int maxCount = (int) Math.ceil((double) (this.getHeight() - center.y) / size);

                for (int i = -minCount; i < maxCount; i++) {
                    int y = center.y + (i) * size;
                    g.setColor(color);
                    g.drawLine(0, y, this.getWidth(), y);

                    for (int j = 0; j < size / 8; j++) {
                        g.drawLine(13, y + j * 8,
                                18, y + j * 8);
                    }

                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                            RenderingHints.VALUE_ANTIALIAS_ON);
                    // After a -90 degree rotation, the point (-y + 6, 10) maps to device (10, y -
                    // 6). The label therefore reads bottom to top, starting 6 pixels above the
                    // mark.
                    g2.rotate(-Math.PI / 2);
                    g2.setColor(fontColor);
                    g2.drawString("" + i * (size), -y + 6, 10);
                    // Rotating back each pass keeps the next mark's lines in normal coordinates.
                    g2.rotate(Math.PI / 2);
                }
            }
        }
    }

    /**
     * Fills the Corner Spot Between Vertical and Horizontal Rules with a big
     * rule logo
     *
     */
    private class FCorner extends JPanel {

        /**
         * Constructs the new corner piece
         */
        public FCorner() {
            this.setPreferredSize(new Dimension(20, 20));
        }

        /**
         * Render Method for this component. It draws a ruler logo on a
         * grayscale background
         *
         * @param g the graphics object
         */
        @Override
        public void paintComponent(Graphics g) {
            g.setColor(this.getBackground());
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(new Color(100, 100, 100));
            // Offsetting by -1 pushes the top and left edges outside the clip, so only the right
            // and bottom borders show, next to the rulers.
            g.drawRect(-1, -1, this.getWidth(), this.getHeight());
            g.drawImage(CIcon.RULER.getImage(), 2, 2, this);
        }
    }

    /**
     * Drawing surface inside the viewport. It paints the grid, the red zero lines and the buffer's
     * layers, in that order, so each layer covers the ones before it.
     */
    private class FDisplay extends JPanel {

        private CCellBuffer buffer;
        /**
         * Before the first update the buffer is null, so only the grid and the zero lines are
         * drawn.
         */
        private boolean gridEnabled = true,
                renderEnabled = true,
                outlineEnabled = true;

        public FDisplay() {
            this.setPreferredSize(new Dimension(500, 500));
        }

        public void update(CCellBuffer buffer, boolean gridEnabled,
                boolean renderEnabled, boolean outlineEnabled) {
            this.buffer = buffer;
            this.gridEnabled = gridEnabled;
            this.renderEnabled = renderEnabled;
            this.outlineEnabled = outlineEnabled;
            this.repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            Point zero = FGridRender.this.getZeroPoint();

            if (gridEnabled) {
                drawGrid(g);
            }

            drawCenterPointer(g);

            if (buffer != null) {
                if (renderEnabled) {
                    // The buffer's X and Y are offsets from the zero point, not from the panel's
                    // corner.
                    g.drawImage(buffer.getImage(), zero.x + buffer.getX(), zero.y
                            + buffer.getY(), this);
                }

                if (outlineEnabled) {
                    // The outline is drawn after the image, so it shows on top of it.
                    g.drawImage(buffer.getOutline(), zero.x + buffer.getX(),
                            zero.y + buffer.getY(), this);
                }
            }
        }

        private void drawCenterPointer(Graphics g) {
            Point zero = FGridRender.this.getZeroPoint();
            // Alpha 150 lets the grid and the buffer show through the zero lines.
            g.setColor(new Color(255, 0, 0, 150));
            g.drawLine(zero.x, 0, zero.x, getHeight());
            g.drawLine(0, zero.y, getWidth(), zero.y);
        }

        private void drawGrid(Graphics g) {
            Color color = new Color(100, 100, 100, 128);
            Color color2 = new Color(200, 200, 200, 128);

            Point center = FGridRender.this.getZeroPoint();

            int size = 64;

            int minCount;
            int maxCount;

            // Uses the same counting as the rulers but without scroll offsets, since this panel's
            // own coordinates already contain the zero point. The major lines therefore fall under
            // the ruler's labelled marks.
            minCount = (int) Math.ceil((double) center.x / size);
            maxCount = (int) Math.ceil((double) (getWidth() - center.x) / size);

            for (int i = -minCount; i < maxCount; i++) {
                int x = center.x + (i) * size;
                g.setColor(color);
                g.drawLine(x, 0, x, getHeight());

                g.setColor(color2);
                // j starts at 0, so the lighter colour is also drawn over each major line. The
                // other seven lines divide each 64-pixel cell into 8-pixel steps.
                for (int j = 0; j < size / 8; j++) {
                    g.drawLine(x + j * 8, 0, x + j
                            * 8, getHeight());
                }
            }

            minCount = (int) Math.ceil((double) center.y / size);
            maxCount = (int) Math.ceil((double) (getHeight() - center.y) / size);

            for (int i = -minCount; i < maxCount; i++) {
                int y = center.y + (i) * size;
                g.setColor(color);
                g.drawLine(0, y, getWidth(), y);

                g.setColor(color2);
                for (int j = 0; j < size / 8; j++) {
                    g.drawLine(0, y + j * 8, getWidth(), y
                            + j * 8);
                }
            }
        }
    }
}
