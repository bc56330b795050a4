/*
 * Reads the first 512 bytes of a ROM image and decodes fixed-offset header fields from them. A few
 * fields go into the archive's information table and the rest are logged through Common.msg. It
 * then lists the header, the two executable blocks and the banner as top-level files, and adds a
 * "contents" folder. Finally it passes the FAT and FNT byte ranges to NitroNarc, which fills the
 * archive from the file-name table. Everything after the header read depends on it, because every
 * later read uses offsets and sizes taken from the header.
 */
package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.gui.panels.CComboBoxModel;
import util.struct.DArchive;
import util.struct.DFile;
import util.struct.DPath;

public class NitroRom extends DArchive {

	public NitroRom(DPath path) {
		super(path);
	}

	@Override
	public void open() {
        // Every header offset below lies inside this 512-byte read: the last range starts at 0x160
        // and spans 0xA0 bytes, so it ends exactly at 0x200, which is 512.
        byte[] data = getPath().read(0,	512);

        // header info
		String gameTitle, gameCode, makerCode;
		gameTitle = Common.getString(data, 0, 12);
		gameCode = Common.getString(data, 12, 4);
		makerCode = Common.getString(data, 16, 2);
		// Single-byte fields are read as ints so they can be shown in table rows and used as array
		// indexes.
		int unitCode = Common.getInt(data, 18, 1);
		int deviceCode = Common.getInt(data, 19, 1);
		int cardSize = Common.getInt(data, 20, 1);
		byte[] cardInfo = Common.getBytes(data, 21, 10);
		int flags = Common.getInt(data, 31, 1);

		// ROM variables
		int arm9Source, arm9ExeAddr, arm9CopyAddr, arm9Size;
		int arm7Source, arm7ExeAddr, arm7CopyAddr, arm7Size;
		int fntOffset, fntSize;
		int fatOffset, fatSize;
		int arm9OvrSource, arm9OvrSize;
		int arm7OvrSource, arm7OvrSize;
		int ctrlReadFlag, ctrlInitFlag;
		int ndsHdrSource, crc16, romTimeOut;
		int arm9UnkAddr, arm7UnkAddr;
		int romSize, headerSize, logoCrc16, headerCrc16;
		byte[] unencryptMode;
		byte[] unknown;

		// loading ROM variables
		arm9Source = Common.getInt(data, 32, 4); 
		arm9ExeAddr = Common.getInt(data, 36, 4); 
		arm9CopyAddr = Common.getInt(data, 40, 4); 
		arm9Size = Common.getInt(data, 44, 4); 
		arm7Source = Common.getInt(data, 48, 4);
		arm7ExeAddr = Common.getInt(data, 52, 4);
		arm7CopyAddr = Common.getInt(data, 56, 4);
		arm7Size = Common.getInt(data, 60, 4);

		fntOffset = Common.getInt(data, 64, 4);
		fntSize = Common.getInt(data, 68, 4);
		fatOffset = Common.getInt(data, 72, 4);
		fatSize = Common.getInt(data, 76, 4);

		arm9OvrSource= Common.getInt(data, 80, 4);
		arm9OvrSize= Common.getInt(data, 84, 4);
		arm7OvrSource= Common.getInt(data, 88, 4);
		arm7OvrSize= Common.getInt(data, 92, 4);

		ctrlReadFlag = Common.getInt(data, 96, 4);
		ctrlInitFlag = Common.getInt(data, 100, 4);

		ndsHdrSource = Common.getInt(data, 104, 4);
		crc16 = Common.getInt(data, 108, 2);
		romTimeOut = Common.getInt(data, 110, 2);

		arm9UnkAddr = Common.getInt(data, 112, 4);
		arm7UnkAddr = Common.getInt(data, 116, 4);

		unencryptMode = Common.getBytes(data, 120, 8);
		romSize = Common.getInt(data, 128, 4);
		headerSize = Common.getInt(data, 132, 4);
		unknown = Common.getBytes(data, 136, 0x38);
		// reserved area, skipped
		Common.getBytes(data, 0xC0, 0x9C);
		logoCrc16 = Common.getInt(data, 0x15C, 2);
		headerCrc16 = Common.getInt(data, 0x15E, 2);
		// remainder of the header, skipped
		Common.getBytes(data, 0x160, 0xA0);
		
		// populate gui/information table
		getModel().addRow("Game Title", gameTitle, false);
		getModel().addRow("Game Code", gameCode, false);
		getModel().addRow("Maker Code", makerCode, false);
		getModel().addRow("Unit Code", unitCode, false);
		getModel().addRow("Device Code", deviceCode, false);
		// The card size byte indexes cardRange directly, so a value of 3 selects "8 MBit". The
		// combo box offers every entry with that one preselected, and only byte values 0 to 11
		// have an entry.
		getModel().addRow("Card Size", new CComboBoxModel(cardRange, cardRange[cardSize]), false);
		
		Common.msg("Game Title: " + gameTitle + " | Code: " + gameCode + " | Maker: " + makerCode + " | Unit: " + unitCode + " | Device: " 
		+ deviceCode + " | Card Size: " + cardSize	+ " | Card Info: " + Common.getHex(cardInfo) + " | Flags: " + flags);

		Common.msg("ARM9 Source: " + Common.getHex(arm9Source,2) + " | Exe: " + Common.getHex(arm9ExeAddr, 4) + " | Copy: " + Common.getHex(arm9CopyAddr,4) + " | Size: " + arm9Size);
		Common.msg("ARM7 Source: " + Common.getHex(arm7Source, 2) + " | Exe: " + Common.getHex(arm7ExeAddr, 4) + " | Copy: " + Common.getHex(arm7CopyAddr,4) + " | Size: " + arm7Size);
		Common.msg("FNT Offset: " + Common.getHex(fntOffset, 2) + " | Size: " + fntSize);
		Common.msg("FAT Offset: " + Common.getHex(fatOffset, 2) + " | Size: " + fatSize);

		Common.msg("ARM9Overlay Source: " + Common.getHex(arm9OvrSource, 2) + " | Size: " + Common.getHex(arm9OvrSize, 2));
		Common.msg("ARM7Overlay Source: " + Common.getHex(arm7OvrSource, 2) + " | Size: " + Common.getHex(arm7OvrSize, 2));
		
		Common.msg("Control register flags for read: " + ctrlReadFlag);
		Common.msg("Control register flags for init: " + ctrlInitFlag);

		Common.msg("Icon+Tiles Offset: " + Common.getHex(ndsHdrSource, 2));
		Common.msg("CRC16: " + Common.getHex(crc16, 2));
		Common.msg("ROM Timeout: " + romTimeOut);
		
		Common.msg("ARM9 Unknown: " + Common.getHex(arm9UnkAddr, 2));
		Common.msg("ARM7 Unknown: " + Common.getHex(arm7UnkAddr, 2));
		
		Common.msg("UnencrptMode: " + Common.getHex(unencryptMode));
		Common.msg("ROM Size: " + Common.getHex(romSize, 2));
		Common.msg("Header Size: " + Common.getHex(headerSize, 2));
		Common.msg("Unknown: " + Common.getHex(unknown));

		Common.msg("Logo CRC16: " + Common.getHex(logoCrc16, 2));
		Common.msg("Header CRC16: " + Common.getHex(headerCrc16, 2));
				
		// rom files
		ArrayList<DFile> root = new ArrayList<DFile>();
		// Each DFile takes a name, a start offset and a length. The header starts at offset 0, and
		// its length is the header size read from the header itself.
		root.add(new DFile("header", 0, headerSize));
		root.add(new DFile("arm9", arm9Source, arm9Size));
		root.add(new DFile("arm7", arm7Source, arm7Size));
		// The banner starts at the offset read at 104, but its length is the fixed value 0x840
		// rather than a value from the header.
		root.add(new DFile("banner", ndsHdrSource, 0x840));
		// The contents folder is a DPath under the ROM's own path and gets reference 1. It is also
		// placed second in dirPaths below, after the archive root, and that list is what readFNTB
		// receives.
		DPath contents = new DPath(getPath(), new DFile("contents"));
		contents.getFile().setReference(1);
		root.add(contents.getFile());

		// add to archive
		addFolder(0, getPath(), root);

		// read contents
		ArrayList<DPath> dirPaths = new ArrayList<DPath>();
		dirPaths.add(getPath());
		dirPaths.add(contents);
		// The FAT range is parsed first because readFNTB takes the resulting table as an argument
		// alongside the raw FNT bytes. Both ranges are read straight from the ROM using offsets
		// and sizes taken from the header.
		int[][] fatTable = NitroNarc.readFATB(getPath().read(fatOffset, fatSize));
		NitroNarc.readFNTB(this, dirPaths, getPath().read(fntOffset, fntSize), fatTable, 0);
	}

	/**
	 * Labels for the card size byte, doubling from 1 MBit at index 0 to 2048 Mbit at index 11.
	 */
	private final static String[] cardRange = {
		"1 MBit", "2 MBit", "4 MBit", "8 MBit", "16 MBit", "32 MBit",
		"64 MBit", "128 MBit", "256 MBit", "512 MBit", "1024 Mbit", "2048 Mbit"
	};
}
