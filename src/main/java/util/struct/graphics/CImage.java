/*
 * Decodes raw texture bytes into ARGB images for palette, translucent, direct-colour and 4x4
 * block-compressed formats. getFormat maps an id to a name, a bit depth and an optional tile size;
 * the constructor copies that tile size, so of the listed formats only DS4X4 starts tiled.
 * getImage calls getPixels, which picks a decoder by id and returns ARGB values, then places them
 * row by row or tile by tile. setSize must come before getImage, because the size starts at 0x0,
 * which BufferedImage rejects; the compressed decoder also reads the size.
 */
package util.struct.graphics;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import util.Common;
import util.struct.CBank;

public class CImage extends CBank{

	//image formats
	public static final int ERROR_PALETTE = 0xFF00FF00, ERROR_IMAGE = 0xFF0000FF;
	public static final int PAL4 = 0x02, PAL16 = 0x04, PAL256 = 0x08, DIRECT16 = 0x10, A3I5 = 0x1E, A5I3 = 0x1F, DS4X4 = 0x20;

	//properties
	private int formatId;
	private byte[] data = new byte[0];
	private Dimension size = new Dimension(0, 0);
	/**
	 * Null means row-major placement; it is set from the format or by setTileSize.
	 */
	private Dimension tiled = null;

	public CImage(byte[] data, int formatId){
		this.formatId = formatId;
		this.data = data;

		CImageFormat format = getFormat(formatId);
		if(format.isTiled()){
			this.tiled = format.getTileSize();
		}

	}

	public CImageFormat getFormat(){
		return getFormat(formatId);
	}

	public void setSize(int width, int height){
		size = new Dimension(width, height);
	}

	public Dimension getSize(){
		return size;
	}

	public void setTileSize(int width, int height){
		tiled = new Dimension(width, height);
	}

	public Dimension getTileSize(){
		if(tiled != null) return tiled;
		return new Dimension(0, 0);
	}

	public boolean isTiled(){
		return tiled != null;
	}

	public int[] getPixels(CPalette palette, boolean alpha){
		CImageFormat format = getFormat(formatId);
		int[] pixels = new int[0];
		// Unknown ids give an empty array, which getImage then fills with ERROR_IMAGE.
		switch(formatId){
			case PAL4: case PAL16: case PAL256:
				Common.error("Image Format: " + format);
				pixels = getPaletted(palette, format, alpha);
				break;
			// The index width is passed first: A3I5 keeps 5 index bits under 3 alpha bits, and
			// A5I3 is the reverse.
			case A3I5:
				Common.error("Image Format: " + format);
				pixels = getTranslucent(palette, format, 5, 3, alpha);
				break;
			case A5I3:
				Common.error("Image Format: " + format);
				pixels = getTranslucent(palette, format, 3, 5, alpha);
				break;
			case DS4X4:
				pixels = getDSCompressed(palette, alpha);
				break;
			case DIRECT16:
				// Each texel is its own BGR555 colour. With alpha, a clear bit 15 is transparent.
				pixels = Common.toIntArray(data, format.getDepth());
				for(int i = 0; i < pixels.length; i++){
					int color = CPalette.decodeColor(pixels[i], CPalette.BGR555);
					if((pixels[i] & 0x8000) == 0 && alpha) color = color & 0xFFFFFF;
					pixels[i] = color;
				}
				break;
			default:
				Common.error("Unknown Image Format: " + format);
		}
		return pixels;
	}

	/**
	 * Each value splits into a palette index in its low palWidth bits and an alpha field above it;
	 * e.g. the A3I5 value 0xE4 gives index 4 and alpha 7, scaled to 252. Without alpha the result
	 * is opaque, and an index past the palette gives ERROR_PALETTE with the same alpha.
	 */
	public int[] getTranslucent(CPalette palette, CImageFormat format, int palWidth, int alphaWidth, boolean alpha){
		int[] pixels = Common.toIntArray(data, format.getDepth());
		int[] colors = palette.getColors();
		for(int i = 0; i < pixels.length; i++){
			int value = pixels[i];
			int index = (value & shiftList[palWidth][0]);
			int alphaValue = (value >> palWidth) & shiftList[alphaWidth][0];
			alphaValue *= shiftList[alphaWidth][1];
			int pixel = ERROR_PALETTE;
			if(index < colors.length) pixel = colors[index];
			if(!alpha) alphaValue = 0xFF;
			pixel = pixel & 0xFFFFFF;
			pixel = pixel | (alphaValue << 24);
			pixels[i] = pixel;
		}
		return pixels;
	}

	/**
	 * Row n serves an n-bit field: column 0 is its mask and column 1 the multiplier that stretches
	 * it toward 0-255, e.g. row 5 gives 31*8 = 248.
	 */
	private static int[][] shiftList = {
			{0, 0},
			{1, 255},
			{3, 85},
			{7, 36},
			{15, 17},
			{31, 8},
			{63, 4},
			{127, 2},
			{255, 1},
	};

	public BufferedImage getImage(CPalette palette, boolean alpha){
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
		int[] pixels = getPixels(palette, alpha);
		// Tiled texels arrive tile by tile, so c walks one tile's rows before the next tile; with
		// 4x4 tiles in an 8-wide image, index 16 lands at (4, 0). Pixels beyond whole tiles stay
		// transparent zero.
		if(isTiled()){
			int twidth = image.getWidth()/getTileSize().width;
			int tweight = image.getHeight()/getTileSize().height;
			int c = 0;
			for(int ty = 0; ty < tweight; ty++){
				for(int tx = 0; tx < twidth; tx++){
					for(int y = 0; y < getTileSize().height; y++){
						for(int x = 0; x < getTileSize().width; x++){
							int index = c++;
							int pixel = ERROR_IMAGE;
							if(index < pixels.length) pixel = pixels[index];
							image.setRGB(tx*getTileSize().width+x, ty*getTileSize().height+y, pixel);
						}
					}
				}
			}
		}
		else{
			for(int y = 0; y < image.getHeight(); y++){
				for(int x = 0; x < image.getWidth(); x++){
					int pixel = ERROR_IMAGE;
					int index = y*image.getWidth() + x;
					if(index < pixels.length) pixel = pixels[index];
					image.setRGB(x, y, pixel);
				}
			}
		}
		return image;
	}

	/**
	 * Uses the same lookup as CGraphic: an index past the palette gives ERROR_PALETTE, and with
	 * alpha, index 0 loses only its alpha byte.
	 */
	private int[] getPaletted(CPalette palette, CImageFormat format, boolean alpha){
		int[] pixels = Common.toIntArray(data, format.getDepth());
		int[] colors = palette.getColors();
		for(int i = 0; i < pixels.length; i++){
			int color = ERROR_PALETTE;
			int index = pixels[i];
			if(index < colors.length) color = colors[index];
			if(index == 0 && alpha) color = color & 0xFFFFFF;
			pixels[i] = color;
		}
		return pixels;
	}

	/**
	 * Texel words sit at the front of data, four bytes per block, and info values start two thirds
	 * into data at two bytes per block. Blocks go in row order and texels leave in block order,
	 * which matches the 4x4 tiling that getImage applies.
	 */
	private int[] getDSCompressed(CPalette palette, boolean alpha){
		int[] pixels = new int[size.width*size.height];
		int[] colors = palette.getColors();
		int tileWidth = size.width/4;
		int tileHeight = size.height/4;
		int c = 0;
		for(int ty = 0; ty < tileHeight; ty++){
			for(int tx = 0; tx < tileWidth; tx++){
				int blockIndex = (ty*tileWidth+tx)*4;
				int blockData = Common.getInt(data, blockIndex, 4);
				int blockInfo = Common.getInt(data, data.length/3*2+(blockIndex/2), 2);
				// The low 14 bits give the palette start counted in pairs of colours, so 5 selects
				// colour 10; the top two bits are the mode.
				int palOffset = (blockInfo & 0x3FFF)<<1;
				int mode = (blockInfo >> 14) & 3;
				for(int y = 0; y < 4; y++){
					for(int x = 0; x < 4; x++){
						// Each texel takes two bits in row order, so texel (1, 2) sits at bits
						// 18-19.
						int shift = (y*4+x)*2;
						int texel = (blockData >> shift) & 3;
						int index = c++;
						int color0 = ERROR_PALETTE;
						int color1 = ERROR_PALETTE;
						int color2 = ERROR_PALETTE;
						int color3 = ERROR_PALETTE;
						// Colours past the palette stay ERROR_PALETTE; the second pair is checked
						// on its own because modes 1 and 3 use only colours 0 and 1.
						if(palOffset+1 < colors.length){
							color0 = colors[palOffset];
							color1 = colors[palOffset+1];
						}
						if(palOffset+3 < colors.length){
							color2 = colors[palOffset+2];
							color3 = colors[palOffset+3];
						}
						int color = ERROR_PALETTE;
						// Transparent black with alpha and opaque black without; texel 3 uses it
						// in modes 0 and 1.
						int trans = 0x0;
						if(!alpha) trans = 0xFF000000;
						switch(texel){
							case 0:
								color = color0;
								break;
							case 1:
								color = color1;
								break;
							case 2:
								// Mode 1 averages the two colours, and mode 3 blends them 5:3 here
								// and 3:5 for texel 3.
								switch(mode){
									case 0: case 2:
										color = color2;
										break;
									case 1:
										color = mix(color0, 1, color1, 1);
										break;
									case 3:
										color = mix(color0, 5, color1, 3);
										break;
								}
								break;
							case 3:
								switch(mode){
									case 0: case 1:
										color = trans;
										break;
									case 2:
										color = color3;
										break;
									case 3:
										color = mix(color0, 3, color1, 5);
										break;
								}
								break;
						}
						pixels[index] = color;
					}
				}
			}
		}
		return pixels;
	}

	/**
	 * Interpolates each channel on its own, weighting color0 by weight0 and color1 by weight1.
	 */
	private static int mix(int color0, int weight0, int color1, int weight1){
		// All four bytes, alpha included, are blended with truncating division; e.g. channels 16
		// and 32 at 5:3 give (80+96)/8 = 22.
		int color = 0;
		for(int shift = 0; shift < 32; shift += 8){
			int channel = (((color0 >>> shift) & 0xFF)*weight0 + ((color1 >>> shift) & 0xFF)*weight1)/(weight0 + weight1);
			color |= channel << shift;
		}
		return color;
	}

	public static CImageFormat getFormat(int formatId){
		// Unknown ids fall back to an 8-bit direct format with id 0 and no tiling; among the
		// listed formats only DS4X4 gets a tile size.
		CImageFormat format = new CImageFormat("8-Bit Direct", 0, 8);
		switch(formatId){
			case PAL4:
				format = new CImageFormat("4-Color Palette", formatId, 2);
				break;
			case PAL16:
				format = new CImageFormat("16-Color Palette", formatId, 4);
				break;
			case PAL256:
				format = new CImageFormat("256-Color Palette", formatId, 8);
				break;
			case DIRECT16:
				format = new CImageFormat("16-Bit Direct", formatId, 16);
				break;
			case A3I5:
				format = new CImageFormat("A3I5 Translucent", formatId, 8);
				break;
			case A5I3:
				format = new CImageFormat("A5I3 Translucent", formatId, 8);
				break;
			case DS4X4:
				format = new CImageFormat("4x4-Texel Compressed", formatId, 2, new Dimension(4, 4));
				break;
		}
		return format;
	}

	/**
	 * Describes one format by name, id and bits per texel, plus a tile size that is null when the
	 * format is untiled.
	 */
	public static class CImageFormat{

		private String name;
		private int id;
		private int bitDepth;
		private Dimension tiled;

		public CImageFormat(String name, int id, int bitDepth){
			this.name = name;
			this.id = id;
			this.bitDepth = bitDepth;
		}

		public CImageFormat(String name, int id, int bitDepth, Dimension tiled){
			this(name, id, bitDepth);
			this.tiled = tiled;
		}

		@Override
		public String toString(){
			return getName() + " (" + getDepth() + "-bit)";
		}

		public String getName(){
			return name;
		}

		public int getId(){
			return id;
		}

		public int getDepth(){
			return bitDepth;
		}

		public Dimension getTileSize(){
			return tiled;
		}

		public boolean isTiled(){
			return this.tiled != null;
		}

	}

}
