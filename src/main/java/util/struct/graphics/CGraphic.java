/*
 * Turns arrays of palette indices into ARGB BufferedImages, either as blocks built from small
 * tiles or row by row, and offers a static in-place mirror. Every render path uses the same lookup
 * rules. An index past the pixel array gives IMAGE_ERROR, and one outside the colour array gives
 * PALETTE_ERROR. With alpha set, index 0 keeps its colour but loses its alpha byte. The getTile
 * overloads choose the colours, then either render from an offset or crop a full render; the tiled
 * field decides which layout both paths use.
 */
package util.struct.graphics;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import util.struct.CBank;
import util.struct.DFormat;

public class CGraphic extends CBank {

	public static final int
		PALETTE_ERROR = 0xFF00FF00,
		IMAGE_ERROR = 0xFF0000FF;

	private int[] pixels;
	private int bitDepth;
	/**
	 * Chooses the layout in getImage and getTile: 0 for blocks of tiles, 1 for row-major indices;
	 * any other value leaves the image at its IMAGE_ERROR fill.
	 */
	private int tiled;
	private int partitioned;
	private Dimension size;
	private Dimension tileSize;

	public CGraphic(int[] pixels, int bitDepth, Dimension size, int tiled, Dimension tileSize){
		this(pixels, bitDepth, size, tiled, 0, tileSize);
	}

	public CGraphic(int[] pixels, int bitDepth, Dimension size, int tiled, int partitioned, Dimension tileSize){
		this.pixels = pixels;
		this.bitDepth = bitDepth;
		this.size = size;
		this.tiled = tiled;
		this.partitioned = partitioned;
		this.tileSize = tileSize;
	}

	public int[] getPixels(){
		return pixels;
	}

	public void setDepth(int bitDepth){
		this.bitDepth = bitDepth;
	}

	public int getDepth(){
		return bitDepth;
	}

	public static BufferedImage newImage(Dimension size){
		return newImage(size.width, size.height);
	}

	public static BufferedImage newImage(int width, int height){
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Every pixel starts as IMAGE_ERROR, so pixels that rendering never writes keep that
		// colour.
		for(int y = 0; y < height; y++){
			for(int x = 0; x < width; x++){
				image.setRGB(x, y, IMAGE_ERROR);
			}
		}
		return image;
	}

	public BufferedImage getImage(int[] colors){
		return getImage(colors, false);
	}

	public BufferedImage getImage(int[] colors, boolean alpha){
		return getImage(colors, pixels, 0, size.width, size.height, alpha);
	}

	public BufferedImage getImage(int[] colors, int[] pixels, int offset, int width, int height, boolean alpha){
		BufferedImage image = newImage(width, height);
		switch(tiled){ //format determines tile size
			case 0:
				// Blocks are 256 pixels square, or 64 for narrower images, and each reads its own
				// run of indices; e.g. 320x64 gives a 256x64 block from offset 0, then a 64x64
				// block from offset 16384.
				int divider = 256;
				if(width < 256) divider = 64;
				int col = (int)Math.ceil((double)width/divider);
				int row = (int)Math.ceil((double)height/divider);
				int twidth = width;
				int theight = height;
				for(int y = 0; y < row; y++){
					int th = divider;
					if(theight < th) th = theight;
					for(int x = 0; x < col; x++){
						int tw = divider;
						if(twidth < tw) tw = twidth;
						BufferedImage tile = drawTile(colors, pixels, offset, new Dimension(tw, th), tileSize, alpha);
						for(int ty = 0; ty < tile.getHeight(); ty++){
							for(int tx = 0; tx < tile.getWidth(); tx++){
								image.setRGB(x*divider+tx, y*divider+ty, tile.getRGB(tx, ty));
							}
						}
						// Advancing by tw*th moves the next block onto its own run; edge blocks
						// shrink to the pixels that are left.
						offset += tw*th;
						twidth -= tw;
					}
					twidth = width;
					theight -= th;
				}
				break;
			case 1:
				for(int y = 0; y < height; y++){
					for(int x = 0; x < width; x++){
						int color = IMAGE_ERROR;
						int pixelIndex = offset + (y*width + x);
						if(pixelIndex < pixels.length){
							color = PALETTE_ERROR; //green
							int colorIndex = pixels[pixelIndex];
							if(colorIndex >= 0 && colorIndex < colors.length) color = colors[colorIndex];
							if(colorIndex == 0 && alpha) color = color & 0xFFFFFF;
						}
						image.setRGB(x, y, color);
					}
				}
				break;
		}
		return image;
	}

	public BufferedImage getTile(CPalette palette, int palOffset, int tileOffset, int width, int height, boolean subImage, boolean alpha){
		int[] colors = palette.getColors();
		// A graphic whose depth equals DFormat.BIT4 takes its colours from
		// palette.getColors(palOffset) instead of the whole palette.
		if(getDepth() == DFormat.BIT4) colors = palette.getColors(palOffset);
		return getTile(colors, tileOffset, width, height, subImage, alpha);
	}

	public BufferedImage getTile(int[] colors, int offset, int width, int height, boolean subImage, boolean alpha){
		BufferedImage image = newImage(width, height);
		switch(tiled){
			case 0:
				image = getImage(colors, pixels, offset, width, height, alpha);
				break;
			case 1:
				if(!subImage){
					if(partitioned == 1 && bitDepth == 4){
					}
					image = getImage(colors, pixels, offset, width, height, alpha);
					break;
				}
				// Here offset is a tile number in a grid 32 tiles wide, with the low five bits as
				// the column and the next five as the row; 37 gives column 5, row 1, so the crop
				// starts at (40, 8).
				int x = offset & 0x1F;
				int y = (offset >> 5) & 0x1F;
				Rectangle rect = new Rectangle(x*8, y*8, width, height);
				try{
					// The whole graphic is rendered on every call; if the crop throws, for example
					// when it reaches past the rendered bounds, the IMAGE_ERROR image made above
					// is returned.
					image = getImage(colors, alpha).getSubimage(rect.x, rect.y, rect.width, rect.height);
				}catch(Exception ex){}
				break;
		}
		return image;
	}

	private BufferedImage drawTile(int[] colors, int[] pixels, int offset, Dimension size, Dimension tileSize, boolean alpha){
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		int pos = 0;
		// Integer division drops partial tiles, so edge pixels keep the new image's zero, fully
		// transparent value; pos walks every row of one tile before moving to the next tile.
		for(int ty = 0; ty < size.height/tileSize.height; ty++){
			for(int tx = 0; tx < size.width/tileSize.width; tx++){
				for(int y = 0; y < tileSize.height; y++){
					for(int x = 0; x < tileSize.width; x++){
						int pixelIndex = offset+pos;
						int color = IMAGE_ERROR;
						if(pixelIndex < pixels.length){
							int colorIndex = pixels[pixelIndex];
							color = PALETTE_ERROR;
							if(colorIndex >= 0 && colorIndex < colors.length) color = colors[colorIndex];
							if(colorIndex == 0 && alpha) color = color & 0xFFFFFF;
						}
						image.setRGB((tx*tileSize.width+x), (ty*tileSize.height+y), color);
						pos++;
					}
				}
			}
		}
		return image;
	}

	/**
	 * Swaps pixels in place and returns the same image; for an odd size, the middle column or row
	 * stays where it is.
	 */
	public static BufferedImage mirrorImage(BufferedImage image, boolean mirrorx, boolean mirrory){
		if(mirrorx){
			for(int y = 0; y < image.getHeight(); y++){
				for(int x = 0; x < image.getWidth()/2; x++){
					int x2 = image.getWidth()-x-1;
					int color1 = image.getRGB(x, y);
					int color2 = image.getRGB(x2, y);
					image.setRGB(x2, y, color1);
					image.setRGB(x, y, color2);
				}
			}
		}
		if(mirrory){
			for(int y = 0; y < image.getHeight()/2; y++){
				for(int x = 0; x < image.getWidth(); x++){
					int y2 = image.getHeight()-y-1;
					int color1 = image.getRGB(x, y);
					int color2 = image.getRGB(x, y2);
					image.setRGB(x, y2, color1);
					image.setRGB(x, y, color2);
				}
			}
		}
		return image;
	}

}
