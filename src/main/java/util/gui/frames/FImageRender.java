/*
 * Shows an image over a checkerboard inside a gray margin, centring it when it is smaller than the
 * view and scrolling it otherwise. setImage stores the image and sets the inner panel's preferred
 * size, which rebuilds the checkerboard at that size. The padding panel's doLayout then recomputes
 * its borders from that preferred size and the viewport size. A popup menu on the image panel
 * offers a copy-image action.
 */
package util.gui.frames;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

import util.CAction;
import util.Common;
import util.gui.CPopupMenu;

/**
 * Scrolling display that shows an image over a checkered background, centered
 * when it is smaller than the view.
 *
 */
public class FImageRender extends JScrollPane {

    private FLayout layoutPane;
    private FRender renderPane;
    private BufferedImage image;

    /**
     * Creates a new scrolling image display.
     */
    public FImageRender() {
        this.layoutPane = new FLayout();
        this.renderPane = new FRender();

        this.setViewportView(layoutPane);
        // With no constraint, BorderLayout places the image panel in the centre, so it fills
        // whatever the border leaves.
        layoutPane.add(renderPane);

        CPopupMenu popup = new CPopupMenu(renderPane);
        popup.add(CAction.COPY_IMAGE);
        renderPane.add(popup);

        JScrollBar hscroll = this.getHorizontalScrollBar();
        JScrollBar vscroll = this.getVerticalScrollBar();

        hscroll.setUnitIncrement(5);
        hscroll.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
            }
        });

        vscroll.setUnitIncrement(5);
        vscroll.addAdjustmentListener(new AdjustmentListener() {
            @Override
            public void adjustmentValueChanged(AdjustmentEvent e) {
            }
        });

        this.setBorder(null);
        this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    }

    public void setImageSize(Dimension imageSize) {
        renderPane.setPreferredSize(imageSize);
    }

    public void setImageSize(int width, int height) {
        this.setImageSize(new Dimension(width, height));
    }

    public void setImage(BufferedImage image) {
        this.image = image;
        // A null image throws NullPointerException here. The image size becomes the panel's
        // preferred size, which also rebuilds the checkerboard.
        this.setImageSize(image.getWidth(), image.getHeight());
        renderPane.revalidate();
    }

    public BufferedImage getImage() {
        return this.image;
    }

    private class FLayout extends JPanel {

        private final int SIZE = 20;

        public FLayout() {
            setLayout(new BorderLayout());
            setBorder(BorderFactory.createEmptyBorder(SIZE, SIZE, SIZE, SIZE));
            setBackground(new Color(192, 192, 192));
        }

        @Override
        public void doLayout() {
            // Determine whether the panel should scroll or center
            if (this.getComponentCount() > 0) {
                Dimension size = this.getComponent(0).getPreferredSize();
                int left = SIZE;
                int right = SIZE;
                int top = SIZE;
                int bottom = SIZE;

                // The parent is the scroll pane's viewport, so the available space is the visible
                // area minus a 20-pixel margin on each side.
                Dimension scroll = this.getParent().getSize();
                int scrollWidth = scroll.width - SIZE * 2;
                int scrollHeight = scroll.height - SIZE * 2;

                if (size.width < scrollWidth) {
                    // Splits the spare width, with any odd pixel going to the right. For example,
                    // a viewport 500 wide gives scrollWidth 460; an image 101 wide then gets left
                    // 199 and right 200, for a total of 500.
                    int pad = (scrollWidth - size.width) / 2;
                    left += pad;
                    right += pad + (scrollWidth - size.width - pad * 2);
                } else {
                    // When the image does not fit, the preferred size is the image plus both
                    // margins, so the viewport scrolls across it.
                    size.width += SIZE * 2;
                }

                if (size.height < scrollHeight) {
                    int pad = (scrollHeight - size.height) / 2;
                    top += pad;
                    bottom += pad + (scrollHeight - size.height - pad * 2);
                } else {
                    size.height += SIZE * 2;
                }

                this.setBorder(BorderFactory.createEmptyBorder(top, left, bottom, right));
                this.setPreferredSize(new Dimension(size.width, size.height));
                this.setMinimumSize(this.getPreferredSize());
            }
            super.doLayout();

            // Checks that the layout gave the image panel exactly its preferred size, and reports
            // any mismatch through Common.error.
            if (renderPane.getWidth() != renderPane.getPreferredSize().width || renderPane.getHeight() != renderPane.getPreferredSize().height) {
                Common.error("Render Panel wrong size!! " + renderPane.getSize() + " > " + renderPane.getPreferredSize());
            }
        }
    }

    private class FRender extends JPanel {

        private BufferedImage tileImage;

        public FRender() {
            setPreferredSize(new Dimension(64, 64));
            setBorder(BorderFactory.createLineBorder(Color.BLACK));
            setBackground(Color.WHITE);
        }

        @Override
        public void paintComponent(Graphics g) {
            // The checkerboard is drawn first, so transparent parts of the image show it.
            g.drawImage(tileImage, 0, 0, this);
            g.drawImage(image, 0, 0, this);
        }

        @Override
        public void setPreferredSize(Dimension size) {
            // Every size change rebuilds the tile image at the new size, including the default 64
            // by 64 set in the constructor.
            super.setPreferredSize(size);
            updateGrid();
        }

        private void updateGrid() {
            Dimension size = this.getPreferredSize();
            tileImage = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
            Graphics g2 = tileImage.getGraphics();

            g2.drawImage(drawGrid(TILE_WIDTH, TILE_HEIGHT, size.width, size.height), 0, 0, this);
            g2.dispose();
            this.revalidate();
        }
    }

    private static final Color COLOR_BG = new Color(255, 255, 255);
    private static final Color COLOR_GRID = new Color(204, 204, 204);
    private static final int TILE_WIDTH = 8;
    private static final int TILE_HEIGHT = 8;

    /**
     * Draws the checkered background grid.
     */
    public static BufferedImage drawGrid(int tw, int th, int width, int height) {
        BufferedImage grid = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = grid.getGraphics();

        g.setColor(COLOR_BG);
        g.fillRect(0, 0, width, height);

        g.setColor(COLOR_GRID);

        // Rounding up adds a partial cell at the right and bottom edges, which the image bounds
        // clip. For example, width 20 with tiles of 8 gives 3 columns.
        int cols = (int) Math.ceil((double) width / tw);
        int rows = (int) Math.ceil((double) height / th);

        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                // A cell is filled when its column and row have different parity, so cell (0, 0)
                // stays white and cell (1, 0) is gray.
                boolean even = x % 2 == 1 && y % 2 == 0;
                boolean odd = x % 2 == 0 && y % 2 == 1;

                if (even || odd) {
                    g.fillRect(x * tw, y * th, tw, th);
                }
            }
        }
        g.dispose();

        return grid;
    }
}
