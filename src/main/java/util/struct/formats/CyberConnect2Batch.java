/*
 * Lists a batch file as one folder: an 8-byte header with version at 0x04 and file count at 0x06,
 * then one 32-byte entry per file, then all file data packed back to back in entry order.
 */
package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.Compression;
import util.struct.DArchive;
import util.struct.DFile;
import util.struct.DPath;

/**
 * Batch archive format used by Cyberconnect2.
 */
public class CyberConnect2Batch extends DArchive {
	public CyberConnect2Batch(DPath path) {
		super(path);
	}

	@Override
	public void open() {
		byte[] data = getPath().read();

		// Grab header info.
		int version		= Common.getInt(data, 0x04, 2);
		int fileCount	= Common.getInt(data, 0x06, 2);

		ArrayList<DFile> folder = new ArrayList<>();
		int offset = 0;
		for(int i = 0; i < fileCount; i++) {
			int jump = 8 + i * 32;
			String name		= Common.getString(data, jump, 24);
			int unknown		= Common.getInt(data, jump + 0x18, 1);
			int dataSize	= Common.getInt(data, jump + 0x19, 3);
			int comp		= Common.getInt(data, jump + 0x1C, 1);
			int fullSize	= Common.getInt(data, jump + 0x1D, 3);

			Common.msg("-> #" + Common.padNum(i, 2) + " | Unknown: " + unknown + " | Data Size: " + Common.getHex(dataSize, 3) + " | Compression: " + Common.getHex(comp, 1) + " | Unpacked Size: " + Common.getHex(fullSize, 3) + " | Name: " + name);

			// Data starts after the header and entry table, and each file's start adds the sizes
			// before it; with 3 entries the second file starts at 8 + 96 + the first data size.
			DFile file = new DFile(name.trim(), 8 + fileCount * 32 + offset, dataSize);
			file.setCompression(new Compression(comp, fullSize));
			folder.add(file);
			offset += dataSize;
		}

		addFolder(0, getPath(), folder);

		getModel().addRow("Version", Common.getHex(version, 2));
	}
}
