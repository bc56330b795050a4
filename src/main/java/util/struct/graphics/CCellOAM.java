/*
 * Describes one OAM entry of a cell: its size, position, palette and tile offsets, and mirroring
 * flags. getImage cuts the matching tiles out of a CGraphic and mirrors them. getOutline draws a
 * frame labelled with the entry's index. CCellBuffer uses both when composing a cell. Size and
 * position must be set before the size or position getters or either renderer are used, since
 * these read size and pos directly.
 */
package util.struct.graphics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

import util.Common;
import util.struct.CBankItem;

public class CCellOAM extends CBankItem {

	private Dimension size;
	private Point pos;
	private int palOffset, tileOffset;
	private boolean mirrorX, mirrorY;

	public BufferedImage getImage(CPalette palette, CGraphic tile, boolean subImage, boolean alpha) {
		// create cell BufferedImage with oam size
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		// The image actually used is the one getTile returns, built from the palette offset, tile
		// offset and entry size; mirroring is then applied to that result.
		image = tile.getTile(palette, getPaletteOffset(), getTileOffset(), size.width, size.height, subImage, alpha);
		image = CGraphic.mirrorImage(image, isMirrorX(), isMirrorY());
		return image;
	}

	public CCellBuffer getBuffer(CPalette palette, CGraphic image, boolean subImage, boolean alpha) {
		return new CCellBuffer(palette, image, this, subImage, alpha);
	}

	public BufferedImage getOutline() {
		// One extra pixel in each direction fits the right and bottom edges drawn by drawRect.
		BufferedImage outline = new BufferedImage(size.width+1, size.height+1, BufferedImage.TYPE_INT_ARGB);
		Graphics g = outline.getGraphics();

		// create image rep of oam index
		String text = Common.padNum(getIndex(), 2);

		g.setColor(new Color(0, 0, 0));
		g.drawRect(0, 0, getWidth(), getHeight());

		// Draw text on the image
		g.setFont(new Font("Tahoma", Font.PLAIN, 10));
		// The label sits near the centre; for a 16x16 entry it is drawn at (4, 12).
		g.drawString(text, getWidth()/2 - 4, getHeight()/2 + 4);
		return outline;
	}

	public void setSize(Dimension size) {
		this.size = size;
	}

	public Dimension getSize() {
		return size;
	}

	public int getWidth() {
		return size.width;
	}

	public int getHeight() {
		return size.height;
	}

	public void setLocation(int x, int y) {
		pos = new Point(x,y);
	}

	public Point getLocation() {
		return pos;
	}

	public int getX() {
		return pos.x;
	}

	public int getY() {
		return pos.y;
	}

	public void setPaletteOffset(int palOffset) {
		this.palOffset = palOffset;
	}

	public int getPaletteOffset() {
		return palOffset;
	}

	public void setTileOffset(int tileOffset) {
		this.tileOffset = tileOffset;
	}

	public int getTileOffset() {
		return tileOffset;
	}

	public void setMirrorX(boolean mirrorX) {
		this.mirrorX = mirrorX;
	}

	public void setMirrorY(boolean mirrorY) {
		this.mirrorY = mirrorY;
	}

	public boolean isMirrorX() {
		return mirrorX;
	}

	public boolean isMirrorY() {
		return mirrorY;
	}
}
