package util.struct.graphics;

import java.awt.image.BufferedImage;

import util.struct.CBankItem;

/**
 * One map entry holding a tile number, a palette number and flip flags.
 */
public class CMap extends CBankItem{
	
	private int tile;
	private int palette;
	private boolean flipx, flipy;
	
	public CMap(int tile, boolean flipx, boolean flipy, int palette){
		this.tile = tile;
		this.flipx = flipx;
		this.flipy = flipy;
		this.palette = palette;
	}
	
	public int getTile(){
		return tile;
	}
	
	public int getPalette(){
		return palette;
	}
	
	public boolean isFlipX(){
		return flipx;
	}
	
	public boolean isFlipY(){
		return flipy;
	}
	
	public BufferedImage getBuffer(CPalette palette, CGraphic image, boolean alpha){
		// The palette number times 16 selects the colors of a 4-bit tile set. The tile number is
		// passed to getTile as its offset. Flipping happens after rendering.
		BufferedImage tileImage = image.getTile(palette, getPalette()*16, getTile(), 8, 8, false, alpha);
		tileImage = CGraphic.mirrorImage(tileImage, flipx, flipy);
		return tileImage;
	}
	
}
