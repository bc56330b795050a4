/*
 * Holds a rendered image, an outline image and the rectangle they occupy in cell coordinates. The
 * constructors build it from a placeholder label, a ready image, one OAM entry, or a whole cell.
 * For a whole cell, each entry is rendered, the bounds are merged with checkBounds, and everything
 * is painted onto one canvas. Callers such as CAnimBank later replace the image, outline and
 * bounds through the setters to repaint onto a larger shared canvas.
 */
package util.struct.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import util.Common;

public class CCellBuffer {

	private BufferedImage bufferedImage, outlineImage;
	private Rectangle bounds;

	/**
	 * Placeholder used when no cell can be drawn: a 64x64 image with the index text, copied into
	 * the outline so both layers show it.
	 */
	public CCellBuffer(int frameIndex) {
		bufferedImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		outlineImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics g = bufferedImage.getGraphics();

		// draw placeholder text with the cell index
		g.setFont(new Font("Tahoma", Font.PLAIN, 10));
		g.setColor(Color.BLACK);
		g.drawString("Cell #" + Common.padNum(frameIndex, 2), 14, 36);

		outlineImage.getGraphics().drawImage(bufferedImage, 0, 0, null);
		bounds = new Rectangle(0, 0, 64, 64);
	}

	/**
	 * Only the image and bounds are set here, so outlineImage stays null.
	 */
	public CCellBuffer(BufferedImage image, Point pos) {
		this.bufferedImage = image;
		this.bounds = new Rectangle(pos.x, pos.y, image.getWidth(), image.getHeight());
	}

	public CCellBuffer(CPalette palette, CGraphic image, CCell bank, boolean subImage, boolean alpha, boolean reverseOrder) {
		// populate buffer of cellBuffers from cells within bank
		ArrayList<CCellBuffer> buffer = new ArrayList<CCellBuffer>();
		// bounds starts as null, so the first checkBounds call copies the first entry's rectangle
		// and later calls widen it.
		for (int i = 0; i < bank.getItemCount(); i++) {
			int index = i;
			if (!reverseOrder) index = bank.getItemCount() - i - 1;
			CCellOAM cell = bank.get(index);
			CCellBuffer c = new CCellBuffer(palette, image, cell, subImage, alpha);
			bounds = CCellBuffer.checkBounds(bounds, c.getBounds());
			buffer.add(c);
		}

		// create cell image to fit oams
		if (bank.getItemCount() > 0) {
			bufferedImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
			// drawRect with the image's width and height covers one pixel more in each direction,
			// so the outline canvas is one pixel larger to keep the right and bottom edges inside
			// it.
			outlineImage = new BufferedImage(bounds.width + 1, bounds.height + 1, BufferedImage.TYPE_INT_ARGB);
			Graphics g = bufferedImage.getGraphics();
			Graphics g2 = outlineImage.getGraphics();

			// draw black rectangle around bounding box
			g2.setColor(Color.BLACK);
			g2.drawRect(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());

			// draw buffer images
			for (CCellBuffer c: buffer) {
				int x = bounds.x;
				int y = bounds.y;
				// Entry positions may be negative; subtracting the bounds origin maps the
				// top-left-most entry to (0, 0).
				g.drawImage(c.getImage(), c.getX() - x, c.getY() - y, null);
				g2.drawImage(c.getOutline(), c.getX() - x, c.getY() - y, null);
			}
		} else {
			// An empty cell gets blank 64x64 images at the origin, so callers still receive a
			// usable size.
			bounds = new Rectangle(0, 0, 64, 64);
			bufferedImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			outlineImage = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		}
	}

	public CCellBuffer(CPalette palette, CGraphic image, CCellOAM cell, boolean subImage, boolean alpha) {
		// create BufferedImage of cell
		if (palette != null && image != null) {
			bufferedImage = cell.getImage(palette, image, subImage, alpha);
		} else {
			bufferedImage = new BufferedImage(cell.getWidth(), cell.getHeight(), BufferedImage.TYPE_INT_ARGB);
		}

		outlineImage = cell.getOutline();
		bounds = new Rectangle(cell.getX(), cell.getY(), cell.getWidth(), cell.getHeight());
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public void setImage(BufferedImage image) {
		bufferedImage = image;
	}

	public void setOutline(BufferedImage outline) {
		this.outlineImage = outline;
	}

	public BufferedImage getImage() {
		return bufferedImage;
	}

	public BufferedImage getOutline() {
		return outlineImage;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public int getX() {
		return bounds.x;
	}

	public int getY() {
		return bounds.y;
	}

	public int getWidth() {
		return bounds.width;
	}

	public int getHeight() {
		return bounds.height;
	}

	public Dimension getSize() {
		return new Dimension(bounds.width, bounds.height);
	}

	/**
	 * Returns a new rectangle covering both inputs and leaves both unchanged; a null bounds yields
	 * a copy of cellBounds. Example: (0,0,16,16) with (-8,4,16,8) gives (-8,0,24,16).
	 */
	public static Rectangle checkBounds(Rectangle bounds, Rectangle cellBounds) {
		if (bounds == null) {
			bounds = new Rectangle(cellBounds);
		} else {
			int xmin = bounds.x;
			int xmax = bounds.x + bounds.width;
			int ymin = bounds.y;
			int ymax = bounds.y + bounds.height;
			if (cellBounds.x < xmin) xmin = cellBounds.x;
			if (cellBounds.y < ymin) ymin = cellBounds.y;
			if (cellBounds.x + cellBounds.width > xmax) xmax = cellBounds.x + cellBounds.width;
			if (cellBounds.y + cellBounds.height > ymax) ymax = cellBounds.y + cellBounds.height;
			bounds = new Rectangle(xmin, ymin, xmax - xmin, ymax - ymin);
		}
		return bounds;
	}
}
