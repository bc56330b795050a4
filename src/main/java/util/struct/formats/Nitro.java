package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.struct.DFormat;
import util.struct.DPath;

/**
 * A general class to read the header and sections of nitro files.
 */
public class Nitro {

	// Known header types.
	public static final String PLTT = "TTLP";
	public static final String CHAR = "RAHC";
	public static final String CPOS = "SOPC";
	public static final String CEBK = "KBEC";
	public static final String ABNK = "KNBA";
	public static final String SCRN = "NRCS";
	public static final String LABL = "LBAL";
	public static final String UEXT = "TXEU";
	public static final String FATB = "BTAF";
	public static final String FNTB = "BTNF";
	public static final String FIMG = "GMIF";

	private DPath		path;
	private String		fileMagic;
	private int			constant, fileSize, headerSize;
	private int			sectionCount;
	private ArrayList<NitroBlock> blocks;

	public Nitro(DPath path) {
		blocks = new ArrayList<NitroBlock>();
		this.path = path;
		byte[] data = path.read();
		fileMagic	= Common.getString(data, 0x00, 4);
		constant	= Common.getInt(data, 0x04, 4);
		fileSize	= Common.getInt(data, 0x08, 4);
		headerSize	= Common.getInt(data, 0x0C, 2);
		sectionCount= Common.getInt(data, 0x0E, 2);

		// Output header info.
		boolean show = true;
		// Header details are logged only for magics not in this list.
		String[] types = {
			"NARC",
			"RLCN",
			"RGCN",
			"RECN",
			"RNAN",
			"RCSN",
			"RCMN",
			"RAMN"
		};
		for(String s : types) {
			if(s.equals(fileMagic)) {
				show = false;
			}
		}
		if(show) {
			Common.msg("Magic: " + fileMagic + " (" + Common.getHex(fileMagic) + ")");
			Common.msg("Constant: " + Common.getHex(constant, 4));
			Common.msg("File Size: " + fileSize);
			Common.msg("Header Size: " + headerSize);
			Common.msg("# Sections: " + sectionCount);
			Common.line();
		}
		// Sections follow the header back to back. Each starts with a 4-char magic and a 4-byte
		// size that includes those 8 bytes.
		int jump = headerSize;
		String[] magics = {
			PLTT,
			CHAR,
			CPOS,
			SCRN,
			CEBK,
			ABNK,
			LABL,
			UEXT,
			FATB,
			FNTB,
			FIMG
		};
		for(int i = 0; i < sectionCount; i++) {
			String magic = Common.getString(data, jump, 4);
			int sectionSize = Common.getInt(data, jump + 4, 4);
			// Every section is recorded, whether or not its magic is known. Only unknown magics
			// are logged.
			blocks.add(new NitroBlock(magic, jump, sectionSize));
			boolean known = false;
			for(String s : magics) {
				if(s.equals(magic)) {
					known = true;
				}
			}
			if(!known) {
				Common.msg("Magic: " + magic + " (" + Common.getHex(magic) + ") | Offset: " + Common.getHex(jump, 2) + " | Size: " + sectionSize);
				Common.line();
			}
			jump += sectionSize;
		}
	}

	/**
	 * Returns all of the sections.
	 */
	public ArrayList<NitroBlock> getBlocks() { return blocks; }

	/**
	 * Returns the section matching the specified type, or null.
	 *
	 * @param magic is the magic used to access the section.
	 */
	public NitroBlock getBlock(String magic) {
		// If a magic appears more than once, the first section wins.
		for(NitroBlock block : getBlocks()) {
			if(block.getMagic().equals(magic)) {
				return block;
			}
		}
		return null;
	}

	/**
	 * Returns the section offset.
	 *
	 * @param magic is the magic used to access the section.
	 */
	public int getBlockOffset(String magic) {
		NitroBlock block = getBlock(magic);
		if(block != null) {
			return block.getOffset();
		}
		// Returns 0 when the section is absent.
		return 0;
	}

	/**
	 * Returns the section data.
	 *
	 * @param magic is the magic used to access the section.
	 */
	public byte[] getBlockData(String magic) {
		NitroBlock block = getBlock(magic);
		if(block != null) {
			// The returned bytes include the 8-byte section header. That is why readers here start
			// at offset 8.
			return path.read(block.getOffset(), block.getSize());
		}
		return null;
	}

	/**
	 * Returns the number of bits per pixel.
	 *
	 * @param depth is the depth to get.
	 */
	public static int getDepth(int depth) {
		switch(depth) {
			// 0x03 means 4 bits per pixel. Any other value means 8.
			case 0x03:	return 4;
			default:		return 8;
		}
	}

	/**
	 * Returns all of the labels in a level file.
	 */
	public ArrayList<String> getLabels() {
		byte[] data = getBlockData(LABL);
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Integer> offsets = new ArrayList<Integer>();
		if(data != null) {
			int readOffset = 8;
			// Collects 4-byte offsets until one would point past the block end. readOffset is left
			// where that check failed.
			while(readOffset < data.length) {
				int jump = Common.getInt(data, readOffset, 4);
				if(jump + readOffset > data.length) break;
				readOffset += 4;
				offsets.add(jump);
			}
			for(Integer integer : offsets) {
				int offset = integer;
				// Names are read at each offset plus the position where the scan stopped. For
				// example, if the value at 20 fails the check, a stored 4 is read at 24.
				String name = Common.getString(data, offset + readOffset);
				labels.add(name);
			}
			return labels;
		}
		// A missing LABL section gives an empty list.
		return labels;
	}

	public void readUEXT(DFormat format) {
		byte[] data = getBlockData(UEXT);
		if(data != null) {
			// Reads the first 4 bytes after the UEXT section header.
			format.getModel().addRow("UEXT", Common.getInt(data, 0x8, 4), false);
		}
	}
}
