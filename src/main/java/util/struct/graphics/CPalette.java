/*
 * Holds a palette as an array of packed 32-bit colors, with alpha in the top byte and then red,
 * green and blue. It converts entries to and from the packed formats that a CColorFormat
 * describes. The byte constructors split raw data into integers with Common.toIntArray and pass
 * each one through decodeColor. encodeColor runs the same channel walk the other way for writing
 * back. addColor, removeColor and moveTo rebuild the array and then push the new count into the
 * table model that getModel exposes, alongside the format and a 4-or-8 bit depth selector.
 */
package util.struct.graphics;

import util.Common;
import util.gui.panels.CComboBoxModel;
import util.gui.panels.CTableModel;
import util.struct.CBank;

/**
 * Stores a set of colors in a specific format. Also provides a method for moving colors within this set.
 * 
 */
public class CPalette extends CBank {
	/**
	 * Returned by getColor for an index outside the array, and used to pad getColors(offset) past
	 * the end.
	 */
	public static final int ERROR = 0xFFFF0000;
	
	/**
	 * Channel codes used in the first half of each format array. X has no case in encodeColor or
	 * decodeColor, so its bits are skipped while the shift still advances.
	 */
	private static final int A = 0, R = 1, G = 2, B = 3, I = 4, X = 5;
	/**
	 * Each array lists channel codes and then one bit width per code. Both codec loops walk it
	 * from the end, so the last channel sits in the lowest bits: BGR555 puts R in bits 0-4, G in
	 * bits 5-9 and B in bits 10-14.
	 */
	public static final CColorFormat BGR888 = new CColorFormat("BGR888", 0, 24, new int[] { B, G, R, 8, 8, 8 });
	public static final CColorFormat XBGR8888 = new CColorFormat("XBGR8888", 1, 32, new int[] { X, B, G, R, 8, 8, 8, 8 });
	public static final CColorFormat BGRA8888 = new CColorFormat("BGRA8888", 2, 32, new int[] { B, G, R, A, 8, 8, 8, 8 });
	public static final CColorFormat BGR555 = new CColorFormat("BGR555", 10, 16, new int[] { B, G, R, 5, 5, 5 });
	
	/**
	 * Read by setColor for quantizing; the byte constructors replace it before parsing.
	 */
	private CColorFormat format = BGRA8888;
	private int[] colors;
	
	/**
	 * Offers only 4 and 8, with 8 selected at start.
	 */
	private CComboBoxModel bitDepth = new CComboBoxModel(new Integer[] {4, 8}, 8); 

	private final static String 
	FIELD_FORMAT	= "Format",
	FIELD_COLORS	= "Colors",
	FIELD_DEPTH		= "Bit Depth";
	
	public CPalette() {
		super();
		// The clone keeps edits from altering the shared static default table.
		if (colors == null)
			colors = defaultColors.clone();
	}

	public CPalette(int[] colors){
		super();
		// Keeps the caller's array itself, so outside writes to it show up here.
		this.colors = colors;
	}
	
	public CPalette(byte[] bytes, CColorFormat format) {
		this(null, bytes, format);
	}

	public CPalette(byte[] bytes, CColorFormat format, int depth) {
		this(null, bytes, format);
		// Runs after parsing, so the depth setting has no effect on how the bytes were decoded.
		setDepth(depth);
	}

	public CPalette(String name, byte[] bytes, CColorFormat format) {
		super();
		setName(name);
		this.format = format;
		// The format must be set before this call, because parseColors reads its depth and
		// resolution.
		parseColors(bytes);
	}
	
	public CPalette(CPalette palette) {
		setName(palette.getName());
		this.format = palette.getColorFormat();
		// getColors returns the live array, so both palettes share it: setColor on one is seen by
		// the other until an add or remove gives one of them a new array.
		this.colors = palette.getColors();
		setDepth(palette.getDepth());
	}
	
	public static CPalette getDefault() {
		CPalette pal = new CPalette(defaultColors.clone());
		pal.setName("Default");
		return pal;
	}
	
	/**
	 * Adds format, color count and depth rows to the bank's rows; addColor and removeColor refresh
	 * the count row through this method.
	 */
	@Override
	public CTableModel getModel() {
		CTableModel model = super.getModel();
		model.addRow(FIELD_FORMAT, format, false);
		model.addRow(FIELD_COLORS, colors.length, false);
		model.addRow(FIELD_DEPTH, bitDepth);
		return model;
	}
	
	public int getDepth() { return (Integer)bitDepth.getSelectedItem(); }
	public void setDepth(int depth) { bitDepth.setSelectedItem(depth); }
	public CColorFormat getColorFormat() { return format; }
	
	/**
	 * Removes first and then inserts, so destination is an index in the shortened array: [a,b,c]
	 * with moveTo(0, 2) becomes [b,c] and then [b,c,a].
	 */
	public void moveTo(int source, int destination) {
		if (source < 0 || source >= colors.length || destination < 0 || destination >= colors.length) 
			Common.msg("Out of Bounds Move: " + source + " > " + destination);
		else {
			int color = colors[source];
			removeColor(source);
			addColor(color, destination);
		}
	}

	public void addColor(int col) { addColor(col, colors.length); }

	public void addColor(int col, int index) { 
		int[] temp;
		// A negative index leaves the array untouched, but the count row is still refreshed below.
		if (index < 0)
			Common.msg("Negative Add Index: " + index);
		else {
			// Any index past the end turns the insert into an append.
			if (index >= colors.length)
				index = colors.length;
			temp = colors;
			colors = new int[colors.length + 1];
			int j = 0;
			// Copies the old entries while skipping slot index, which leaves it free: [a,b,c] at
			// index 1 puts a, b, c into slots 0, 2, 3, and then col goes into slot 1.
			for (int i = 0; i < temp.length; i++) {
				if (j == index) j++;
				colors[j++] = temp[i];
			}
			colors[index] = col;
		}
		getModel().setRow(FIELD_COLORS, colors.length);
	}
	
	public void removeColor(int index) {
		int[] temp;
		// An out-of-range index only shows a message, and the count row is still refreshed.
		if (index < 0 || index >= colors.length) 
			Common.msg("Out of Bounds Remove Index: " + index);
		else {
			temp = colors;
			colors = new int[colors.length - 1];
			int j = 0;
			for (int i = 0; i < temp.length; i++) 
				if (i != index) 
					colors[j++] = temp[i]; 
		}
		getModel().setRow(FIELD_COLORS, colors.length);
	}
	
	private void parseColors(byte[] bytes) {
		// The defaults stay when bytes is null or toIntArray returns null; otherwise one decoded
		// color per integer replaces them.
		colors = defaultColors.clone();
		if (bytes != null) {
			int[] values = Common.toIntArray(bytes, format.getDepth());
			if (values != null) {
				colors = new int[values.length];
				for (int i = 0; i < values.length; i++)
					colors[i] = decodeColor(values[i], format);
			}
		}
	}
	
	public int[] getColors() { return colors; }
	/**
	 * Always returns 16 entries starting at offset and pads with ERROR beyond the end: with 20
	 * colors and offset 16, four entries are real and twelve are ERROR.
	 */
	public int[] getColors(int offset) {
		int[] pal = new int[16];
		for (int i = 0; i < pal.length; i++) {
			pal[i] = ERROR;
			int off = offset + i;
			if (off < colors.length) 
				pal[i] = colors[off];
		}
		return pal;
	}
	
	public int getColorCount() { return colors.length; 	}
	public int getColor(int index) { return (index >= 0 && index < colors.length) ? colors[index] : ERROR; }
	
	// Methods for setting color
	public void setColor(int index, int r, int g, int b) {
		// Rounds each 0-255 component down to a step the format's channel width can hold, using
		// that width's multiplier. With BGR555 the multiplier is 8, so r=100 becomes 96, while
		// 8-bit widths leave values unchanged. Alpha is always set opaque.
		int rs = shiftList[format.getWidth(R)][1];
		int gs = shiftList[format.getWidth(G)][1];
		int bs = shiftList[format.getWidth(B)][1];
		r = (int)Math.floor((double)r / rs) * rs;
		g = (int)Math.floor((double)g / gs) * gs;
		b = (int)Math.floor((double)b / bs) * bs;
		colors[index] = 0xFF000000 | r << 16 | g << 8 | b;
	}
	/**
	 * Stores the value as given, with no quantizing.
	 */
	public void setColor(int index, int color) { colors[index] = color; }
	

	// Methods for encoding and decoding palette entries
	public static int encodeColor(int col, CColorFormat format) {
		int[] res = format.getResolution();
		int rgb = 0, shift = 0, mode, nshift, mult, and;
		int length = res.length / 2;
		for (int i = 0; i < length; i++) {
			mode = res[length - i - 1];
			nshift  = res[(length * 2) - i - 1];
			mult = shiftList[nshift][1];
			and  = shiftList[nshift][0];

			// Isolate individual color, shift to length of CColorFormat
			int n = 0;
			// Intensity is taken from the low (blue) byte.
			switch (mode) {
			case A: n = col >> 24 & 0xFF; break;
			case R: n = col >> 16 & 0xFF; break;
			case G: n = col >> 8 & 0xFF; break;
			case B: n = col & 0xFF; break; 
			case I: n = col & 0xFF; break;
			}
			// Dividing by the multiplier scales an 8-bit value down to the channel width, so 255/8
			// gives 31 for a 5-bit field. The mask keeps the result from spilling into the next
			// field.
			int result = (n / mult) & and;

			// Shift individual color
			rgb |= result << shift;
			shift += nshift;
		}
		return rgb;
	}
	
	public static int decodeColor(int col, CColorFormat format) {
		int[] res = format.getResolution();
		// Starts from opaque alpha, so formats without an A channel decode as fully opaque.
		int rgb = 0xFF000000, shift = 0, and, mult, mode, nshift;
		int length = res.length / 2;
		for (int i = 0; i < length; i++) {
			mode = res[length - i - 1];
			nshift  = res[(length * 2) - i - 1];
			mult = shiftList[nshift][1];
			and  = shiftList[nshift][0];
			int n = (col >> shift) & and;
			// Multiplying rescales the field back toward 0-255: a 5-bit 31 becomes 248 and a 4-bit
			// 15 becomes 255.
			n *= mult;

			switch (mode) {
			case A: rgb |= n << 24; break;
			case R: rgb |= n << 16; break;
			case G: rgb |= n << 8; break;
			case B: rgb |= n; break; 
			// Intensity replaces the whole color with a gray value
			case I: rgb = n << 16 | n << 8 | n; break;
			}
			shift += nshift;
		}
		return rgb;
	}

	// Used for bitwise encoding of palette entries: { mask, multiplier } per bit width
	private static int[][] shiftList = { {0, 0 } , { 1, 0xFF }, { 3, 0x55 }, 
		{ 7, 0x24 }, { 0xF, 0x11 }, 
		{ 0x1F, 8 }, { 0x3F, 4 }, { 0x7F, 2 }, { 0xFF, 1 } };

	/**
	 * Fallback for construction without bytes and for failed parsing, with 256 entries; it is
	 * cloned before use.
	 */
	private static int[] defaultColors = {
			0xFF000000, 0xFF000033, 0xFF000066, 0xFF000099, 0xFF0000CC, 0xFF0000FF,
			0xFF003300, 0xFF003333, 0xFF003366, 0xFF003399, 0xFF0033CC, 0xFF0033FF,
			0xFF006600, 0xFF006633, 0xFF006666, 0xFF006699, 0xFF0066CC, 0xFF0066FF,
			0xFF009900, 0xFF009933, 0xFF009966, 0xFF009999, 0xFF0099CC, 0xFF0099FF,
			0xFF00CC00, 0xFF00CC33, 0xFF00CC66, 0xFF00CC99, 0xFF00CCCC, 0xFF00CCFF,
			0xFF00FF00, 0xFF00FF33, 0xFF00FF66, 0xFF00FF99, 0xFF00FFCC, 0xFF00FFFF,
			0xFF330000, 0xFF330033, 0xFF330066, 0xFF330099, 0xFF3300CC, 0xFF3300FF,
			0xFF333300, 0xFF333333, 0xFF333366, 0xFF333399, 0xFF3333CC, 0xFF3333FF,
			0xFF336600, 0xFF336633, 0xFF336666, 0xFF336699, 0xFF3366CC, 0xFF3366FF,
			0xFF339900, 0xFF339933, 0xFF339966, 0xFF339999, 0xFF3399CC, 0xFF3399FF,
			0xFF33CC00, 0xFF33CC33, 0xFF33CC66, 0xFF33CC99, 0xFF33CCCC, 0xFF33CCFF,
			0xFF33FF00, 0xFF33FF33, 0xFF33FF66, 0xFF33FF99, 0xFF33FFCC, 0xFF33FFFF,
			0xFF660000, 0xFF660033, 0xFF660066, 0xFF660099, 0xFF6600CC, 0xFF6600FF,
			0xFF663300, 0xFF663333, 0xFF663366, 0xFF663399, 0xFF6633CC, 0xFF6633FF,
			0xFF666600, 0xFF666633, 0xFF666666, 0xFF666699, 0xFF6666CC, 0xFF6666FF,
			0xFF669900, 0xFF669933, 0xFF669966, 0xFF669999, 0xFF6699CC, 0xFF6699FF,
			0xFF66CC00, 0xFF66CC33, 0xFF66CC66, 0xFF66CC99, 0xFF66CCCC, 0xFF66CCFF,
			0xFF66FF00, 0xFF66FF33, 0xFF66FF66, 0xFF66FF99, 0xFF66FFCC, 0xFF66FFFF,
			0xFF990000, 0xFF990033, 0xFF990066, 0xFF990099, 0xFF9900CC, 0xFF9900FF,
			0xFF993300, 0xFF993333, 0xFF993366, 0xFF993399, 0xFF9933CC, 0xFF9933FF,
			0xFF996600, 0xFF996633, 0xFF996666, 0xFF996699, 0xFF9966CC, 0xFF9966FF,
			0xFF999900, 0xFF999933, 0xFF999966, 0xFF999999, 0xFF9999CC, 0xFF9999FF,
			0xFF99CC00, 0xFF99CC33, 0xFF99CC66, 0xFF99CC99, 0xFF99CCCC, 0xFF99CCFF,
			0xFF99FF00, 0xFF99FF33, 0xFF99FF66, 0xFF99FF99, 0xFF99FFCC, 0xFF99FFFF,
			0xFFCC0000, 0xFFCC0033, 0xFFCC0066, 0xFFCC0099, 0xFFCC00CC, 0xFFCC00FF,
			0xFFCC3300, 0xFFCC3333, 0xFFCC3366, 0xFFCC3399, 0xFFCC33CC, 0xFFCC33FF,
			0xFFCC6600, 0xFFCC6633, 0xFFCC6666, 0xFFCC6699, 0xFFCC66CC, 0xFFCC66FF,
			0xFFCC9900, 0xFFCC9933, 0xFFCC9966, 0xFFCC9999, 0xFFCC99CC, 0xFFCC99FF,
			0xFFCCCC00, 0xFFCCCC33, 0xFFCCCC66, 0xFFCCCC99, 0xFFCCCCCC, 0xFFCCCCFF,
			0xFFCCFF00, 0xFFCCFF33, 0xFFCCFF66, 0xFFCCFF99, 0xFFCCFFCC, 0xFFCCFFFF,
			0xFFFF0000, 0xFFFF0033, 0xFFFF0066, 0xFFFF0099, 0xFFFF00CC, 0xFFFF00FF,
			0xFFFF3300, 0xFFFF3333, 0xFFFF3366, 0xFFFF3399, 0xFFFF33CC, 0xFFFF33FF,
			0xFFFF6600, 0xFFFF6633, 0xFFFF6666, 0xFFFF6699, 0xFFFF66CC, 0xFFFF66FF,
			0xFFFF9900, 0xFFFF9933, 0xFFFF9966, 0xFFFF9999, 0xFFFF99CC, 0xFFFF99FF,
			0xFFFFCC00, 0xFFFFCC33, 0xFFFFCC66, 0xFFFFCC99, 0xFFFFCCCC, 0xFFFFCCFF,
			0xFFFFFF00, 0xFFFFFF33, 0xFFFFFF66, 0xFFFFFF99, 0xFFFFFFCC, 0xFFFFFFFF,
			0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
			0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
			0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
			0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
			0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
			0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000,
			0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000};
}
