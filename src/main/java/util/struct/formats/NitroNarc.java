/*
 * Unpacks an archive into folders of files. open() turns the BTAF block, after its first 0xC
 * bytes, into a table of start and size pairs. It then walks the BTNF name table to build folders,
 * using the GMIF offset plus 8 as the base for file data. dirPaths is shared across the walk: each
 * subfolder found appends its path, and directory i later looks up its own path by index.
 */
package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.struct.DArchive;
import util.struct.DFile;
import util.struct.DPath;

public class NitroNarc extends DArchive {

	public NitroNarc(DPath path) {
		super(path);
	}

	public void open() {
		Nitro blocks = new Nitro(getPath());

		int[][] fatTable = readFATB(Common.getBytes(blocks.getBlockData("BTAF"), 0xC));
		ArrayList<DPath> dirPaths = new ArrayList<DPath>();
		dirPaths.add(getPath());
		// File data begins 8 bytes into GMIF, and every FAT start is added to that base.
		readFNTB(this, dirPaths, Common.getBytes(blocks.getBlockData("BTNF"), 0x8), fatTable, blocks.getBlockOffset("GMIF") + 0x8);

	}

	/**
	 * Each 8-byte start/end pair becomes {start, size}. Trailing bytes short of a full entry are
	 * ignored, and entries with a size of zero or less are logged.
	 */
	public static int[][] readFATB(byte[] data) {
		int fatCount = data.length / 0x8;
		int[][] fatTable = new int[fatCount][2];

		for (int i = 0; i < fatCount; i++) {
			int offset = i * 0x8;
			int startOffset = Common.getInt(data, offset, 0x4);
			int endOffset = Common.getInt(data, offset + 0x4, 0x4);
			fatTable[i] = new int[]{startOffset, endOffset - startOffset};
			if (fatTable[i][1] <= 0) {
				Common.msg("#" + Common.padNum(i, 4) + " | Start: " + Common.getHex(startOffset, 2) + " | End: " + Common.getHex(endOffset, 2) + " | Size: " + (endOffset - startOffset));
			}
		}

		return fatTable;
	}

	public static void readFNTB(DArchive archive, ArrayList<DPath> dirPaths, byte[] data, int[][] fatTable, int dataOffset) {
		Common.getInt(data, 0x0, 0x4);
		Common.getInt(data, 0x4, 0x2);
		int dirCount = Common.getInt(data, 0x6, 0x2);

		// Index of the current base path; directory i uses dirPaths entry folderPos + i.
		int folderPos = dirPaths.size() - 1;

		// When the BTNF size is 8 (empty) it means all files are in the root directory
		// The size is 8 bytes large because it doesn't include the directories entries
		// which are usually 8 bytes per entry
		if (data.length == 0x8) {
			// Counts the decimal digits of the file count so names share one width; 120 files give
			// names 000 to 119.
			int width = 0;
			int divide = fatTable.length;
			while (divide > 0) {
				divide /= 10;
				width++;
			}

			ArrayList<DFile> folder = new ArrayList<DFile>();
			for (int i = 0; i < fatTable.length; i++) {
				String fileName = Common.padNum(i, width);
				folder.add(new DFile(fileName, dataOffset + fatTable[i][0], fatTable[i][1]));
			}

			archive.addFolder(folderPos, archive.getPath(), folder);
		} else {
			for (int i = 0; i < dirCount; i++) {

				// Read the Directory Entry
				int jump = i * 0x8;
				int offset = Common.getInt(data, jump, 0x4);
				int filePos = Common.getInt(data, jump + 0x4, 0x2);
				// Directory ids are stored as 0xF000 plus an index, so subtracting 0xF000 recovers
				// the index.
				int parent = Common.getInt(data, jump + 0x6, 0x2) - 0xF000;

				// Read the entries in the Directory
				jump = offset;
				boolean end = false;
				ArrayList<DFile> folder = new ArrayList<DFile>();
				while (!end) {

					// A zero byte ends the list. Otherwise the low 7 bits give the name length and
					// the high bit marks a folder; 0x85 means a 5-byte folder name followed by a
					// 2-byte id.
					int header = Common.getInt(data, jump++, 0x1);
					if (header == 0x00) {
						end = true;
					} else {
						// Read the entry
						int nameSize = header & 0x7F;
						String name = Common.getString(data, jump, nameSize);

						boolean isFolder = (header & 0x80) != 0;
						int id = 0x0;
						jump += nameSize;
						DFile file = null;

						if (isFolder) {
							id = Common.getInt(data, jump, 0x2) - 0xF000;
							jump += 0x2;

							file = new DFile(name);
							// The folder's path is appended to dirPaths. Directory i can only find
							// its path if the folder naming it appeared in an earlier directory.
							file.setReference(folderPos + id);

							DPath folderPath = new DPath(dirPaths.get(folderPos + i), file);
							dirPaths.add(folderPath);
						} else {
							// filePos starts at the directory's first FAT index and rises per
							// file, so a directory's files take consecutive FAT entries.
							file = new DFile(name, dataOffset + fatTable[filePos][0], fatTable[filePos][1]);
							filePos++;
						}

						folder.add(file);
					}
				}
				archive.addFolder(folderPos + i, dirPaths.get(folderPos + i), folder);
			}

		}
	}
}
