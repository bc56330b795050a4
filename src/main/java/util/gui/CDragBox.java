/*
 * Draws a translucent preview of where a dragged item will land, from a mode and a rectangle set
 * through showDrag or hideDrag. check stores the new pair and reports whether either changed, so
 * the desktop is repainted only on a change. paintComponent copies the rectangle, draws the mode's
 * shape into an ARGB image the size of the panel, and paints that image. Dock modes get an inset
 * box plus a blue band; group modes get a band or an outline.
 */
package util.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class CDragBox extends JPanel {
	/**
	 * Group insertion modes start at 10 so they never collide with the dock sides TOP to BOTTOM
	 * handled in the same switch.
	 */
	public static final int GROUP = 10;
	/**
	 * Band on a group's top edge, used for the strip above the first group of a dock.
	 */
	public static final int GROUP_TOP = 11;
	/**
	 * Box and band in the strip below the last group of a side dock.
	 */
	public static final int GROUP_BOTTOM = 12;
	/**
	 * Band across the gap above any group that is not the first.
	 */
	public static final int GROUP_MIDDLE = 13;
	
	private CDesktop desktop;
	/**
	 * Held by reference: check keeps the caller's rectangle as given.
	 */
	private Rectangle dragRect = new Rectangle(0, 0, 0, 0);
	private int mode;
	
	public CDragBox(CDesktop desktop) {
		this.desktop = desktop;
	}
	
	@Override
	public void paintComponent(Graphics g) {
		// Working on a copy keeps the offsets below from altering the stored rectangle that check
		// compares against.
		Rectangle rect = new Rectangle(dragRect.x, dragRect.y, dragRect.width, dragRect.height);

		BufferedImage i = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g2 = i.getGraphics();

		switch(mode) {
		// Top and bottom strips lose 25 pixels at each end, so a 400-wide strip at x 0 becomes x
		// 25, width 350; LEFT and RIGHT do the same vertically.
		case CDesktop.TOP:
			rect.x = rect.x + 25;
			rect.width = rect.width - 50;
			drawBox(g2, mode, rect);
			drawHighlight(g2, mode, rect);
			break;
		case CDesktop.LEFT:
			rect.y = rect.y + 25;
			rect.height = rect.height - 50;
			drawBox(g2, mode, rect);
			drawHighlight(g2, mode, rect);
			break;
		case CDesktop.RIGHT:
			rect.y = rect.y + 25;
			rect.height = rect.height - 50;
			drawBox(g2, mode, rect);
			drawHighlight(g2, mode, rect);
			break;
		case CDesktop.BOTTOM:
			rect.x = rect.x + 25;
			rect.width = rect.width - 50;
			drawBox(g2, mode, rect);
			drawHighlight(g2, mode, rect);
			break;
		case GROUP:
			drawRectHighlight(g2, rect);
			break;
		case GROUP_TOP:
			// The rectangle is the 10-pixel strip above the group, so moving down by its height
			// puts the band on the group's top edge.
			rect.y += rect.height;
			drawHighlight(g2, mode, rect);
			break;
		case GROUP_BOTTOM:
			// Drawn like a top dock, with the box's upper corners cut off and the band along its
			// top.
			drawBox(g2, CDesktop.TOP, rect);
			drawHighlight(g2, CDesktop.TOP, rect);
			break;
		case GROUP_MIDDLE:
			// Moving down by height minus 3 starts the 5-row band 3 rows above the strip's bottom:
			// strip y 90, height 10 gives rows 97 to 101, straddling the two groups.
			rect.y += rect.height - 3;
			drawHighlight(g2, mode, rect);
			break;
		default:
			// hideDrag's mode -1 lands here; with its empty rectangle the fill covers no pixels.
			g.setColor(new Color(255, 0, 0, 50));
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
			break;
		}
		g.drawImage(i, 0, 0, null);
	}

	/**
	 * Renders into its own image the size of box, then copies it to box's position, so the shape
	 * is clipped to box; box needs positive width and height because BufferedImage rejects sizes
	 * below 1. Sizes drop by 1 so the outer outline stays inside.
	 */
	private void drawBox(Graphics g, int dock, Rectangle box) {
		BufferedImage image = new BufferedImage(box.width, box.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = (Graphics2D) image.getGraphics();
		
		int round = 4;
		g2.setStroke(new BasicStroke(1));
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int x = 0;
		int y = 0;
		int width = box.width - 1;
		int height = box.height - 1;
		
		// push the rounded edge facing the dock side out of the image
		switch(dock) {
		case CDesktop.TOP:
			// Moving up 8 and growing by 8 pushes the top corners above the image; LEFT does this
			// on the left, while RIGHT and BOTTOM only grow, cutting off the far side.
			y = y-(round*2);
			height = height+(round*2);
			break;
		case CDesktop.LEFT:
			x = x-(round*2);
			width = width+(round*2);
			break;
		case CDesktop.RIGHT:
			width = width+(round*2);
			break;
		case CDesktop.BOTTOM:
			height = height+(round*2);
			break;
		}

		// Three layers: a dark translucent fill, a lighter outline one pixel inside, then a darker
		// outer outline.
		g2.setColor(new Color(80, 80, 80, 60));
		g2.fill(new RoundRectangle2D.Float(x, y, width, height, round, round));
		g2.setColor(new Color(160, 160, 160, 80));
		g2.draw(new RoundRectangle2D.Float(x+1, y+1, width-2, height-2, round, round));
		g2.setColor(new Color(50, 50, 50, 120));
		g2.draw(new RoundRectangle2D.Float(x, y, width, height, round, round));

		g.drawImage(image, box.x, box.y, null);
	}

	/**
	 * Outlines a whole group; the 1-pixel inset and 3-pixel shrink keep the 2.5-pixel stroke
	 * inside box.
	 */
	private void drawRectHighlight(Graphics g, Rectangle box) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(2.5f));
		g2.setColor(new Color(36, 153, 206, 200));
		g2.draw(new RoundRectangle2D.Float(box.x+1, box.y+1, box.width-3, box.height-3, 4, 4));
	}

	/**
	 * Draws a 5-pixel band of 1-pixel lines, alpha 200 in the middle, then 160 and 100 outward;
	 * antialiasing is off so each line covers exact pixel rows or columns.
	 */
	private void drawHighlight(Graphics g, int dock, Rectangle box) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.setStroke(new BasicStroke(1));
		
		int hr = 36;
		int hg = 153;
		int hb = 206;
		int x = box.x;
		int y = box.y;
		int x2 = box.x+box.width-1;
		int y2 = box.y+box.height-1;
		// Only LEFT and RIGHT docks get a vertical band. Every other value, the group modes
		// included, gets a horizontal one.
		boolean horizontal=true;
		if(dock==CDesktop.LEFT || dock==CDesktop.RIGHT) {
			horizontal=false;
		}
		switch(dock) {
		case CDesktop.TOP:
			x += 2;
			x2 -= 2;
			break;
		case CDesktop.LEFT:
			y += 2;
			y2 -= 2;
			break;
		case CDesktop.RIGHT:
			// Starting 5 before the right end puts the band's last column at box.x+width-1; BOTTOM
			// does the same with rows.
			x = x+box.width-5;
			y += 2;
			y2 -= 2;
			break;
		case CDesktop.BOTTOM:
			x += 2;
			x2 -= 2;
			y = y+box.height-5;
			break;
		}

		g2.setColor(new Color(hr, hg, hb, 200));
		if(horizontal) {
			g2.drawLine(x, y+2, x2, y+2);
			g2.setColor(new Color(hr, hg, hb, 160));
			g2.drawLine(x, y+1, x2, y+1);
			g2.drawLine(x, y+3, x2, y+3);
			g2.setColor(new Color(hr, hg, hb, 100));
			g2.drawLine(x, y, x2, y);
			g2.drawLine(x, y+4, x2, y+4);
		} else {
			g2.drawLine(x+2, y, x+2, y2);
			g2.setColor(new Color(hr, hg, hb, 160));
			g2.drawLine(x+1, y, x+1, y2);
			g2.drawLine(x+3, y, x+3, y2);
			g2.setColor(new Color(hr, hg, hb, 100));
			g2.drawLine(x, y, x, y2);
			g2.drawLine(x+4, y, x+4, y2);
		}
	}
	
	/**
	 * Called on every drag-over; repaints only when check reports a change.
	 */
	public void showDrag(int mode, Rectangle dragRect) {
		if(check(mode, dragRect)) {
			desktop.repaint();
		}
	}
	
	public void hideDrag() {
		if(check(-1, new Rectangle(0, 0, 0, 0))) {
			desktop.repaint();
		}
	}
	
	/**
	 * Always stores the new values, then returns true when the mode differs or any of x, y, width
	 * or height differs.
	 */
	private boolean check(int mode, Rectangle dragRect) {
		int oldMode = this.mode;
		Rectangle oldRect = this.dragRect;
		this.mode = mode;
		this.dragRect = dragRect;
		boolean xMatch = oldRect.x==dragRect.x;
		boolean yMatch = oldRect.y==dragRect.y;
		boolean widthMatch = oldRect.width==dragRect.width;
		boolean heightMatch = oldRect.height==dragRect.height;
		boolean rectMatch = (xMatch && yMatch && widthMatch && heightMatch);
		return (oldMode!=mode || !rectMatch);
	}
}
