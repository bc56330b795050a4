package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.struct.DPath;

/**
 * A general class for Nitro3D used by Nitro models and texture sets.
 */
public class Nitro3D {

	// Known header types.
	public static final String MDL0 = "MDL0";
	public static final String TEX0 = "TEX0";

	private DPath		path;
	private String		fileMagic;
	private int			constant, fileSize, headerSize;
	private int			sectionCount;
	private ArrayList<NitroBlock> blocks;

	public Nitro3D(DPath path) {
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
		// The list is empty, so the header is always logged.
		String[] types = {};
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
		// Unlike Nitro, the header is followed by a table of 4-byte section offsets. Sections are
		// reached through that table, not read back to back.
		int jump = headerSize;
		// The list is empty, so every section is logged.
		String[] magics = {};
		for(int i = 0; i < sectionCount; i++) {
			int offset = Common.getInt(data, jump + i * 4, 4);
			String magic = Common.getString(data, offset, 4);
			int sectionSize = Common.getInt(data, offset + 4, 4);
			blocks.add(new NitroBlock(magic, offset, sectionSize));
			boolean known = false;
			for(String s : magics) {
				if(s.equals(magic)) {
					known = true;
				}
			}
			if(!known) {
				Common.msg("Magic: " + magic + " (" + Common.getHex(magic) + ") | Offset: " + Common.getHex(offset, 2) + " | Size: " + sectionSize);
				Common.line();
			}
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
			return path.read(block.getOffset(), block.getSize());
		}
		return null;
	}

	/**
	 * Returns all the object info from the specified index.
	 *
	 * @param data is the data to read info from.
	 * @param offset is the offset to read from.
	 */
	public static ArrayList<ObjectInfo> getInfo(byte[] data, int offset) {
		// Offsets below are relative to the data passed in. The list holds objCount entries, each
		// built from the same index in three parallel areas.
		ArrayList<ObjectInfo> infoList = new ArrayList<ObjectInfo>();
		int objIndex = Common.getInt(data, offset,     1);
		int objCount = Common.getInt(data, offset + 1, 1);
		int itemSize = Common.getInt(data, offset + 2, 2);
		// This block has a 2-byte size, a 2-byte sub-section size and a 4-byte count, followed by
		// one 4-byte value per object from +8.
		int unkJump = offset + 4;
		int unkSize = Common.getInt(data, unkJump, 2);
		int subSectionSize = Common.getInt(data, unkJump + 2, 2);
		int unkCount = Common.getInt(data, unkJump + 4, 4);
		// The info block starts subSectionSize bytes after offset. It holds a 2-byte entry size, a
		// 2-byte section size, then entries from +4.
		int infoJump = offset + subSectionSize;
		int infoDataSize = Common.getInt(data, infoJump, 2);
		int infoSectionSize = Common.getInt(data, infoJump + 2, 2);
		// Names follow the info block at 16 bytes each. Example: offset 8, subSectionSize 0x10,
		// infoSectionSize 0x0C gives names at 0x24 + 16i.
		int nameJump = offset + subSectionSize + infoSectionSize;
		for(int i = 0; i < objCount; i++) {
			int unkOffset = unkJump + 8 + i * 4;
			int unknown = Common.getInt(data, unkOffset, 4);
			byte[] infoData = Common.getBytes(data, infoJump + 4 + i * infoDataSize, infoDataSize);
			String name = Common.getString(data, nameJump + i * 16, 16);
			infoList.add(new ObjectInfo(unknown, infoData, name.trim()));
		}
		return infoList;
	}

	/**
	 * Holds one object's raw 4-byte value, its info-entry bytes and its trimmed name.
	 */
	public static class ObjectInfo {
		private int unknown;
		private byte[] data;
		private String name;

		public ObjectInfo(int unknown, byte[] data, String name) {
			this.unknown = unknown;
			this.data = data;
			this.name = name;
		}

		public int getUnknown() { return unknown; }
		public byte[] getData() { return data; }
		public String getName() { return name; }
	}
}
