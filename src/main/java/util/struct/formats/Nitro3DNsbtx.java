/*
 * Turns a TEX0 block into named images and palettes. open() fetches the block by its tag through
 * Nitro3D and hands it to readTEX0 with this object as the target. readTEX0 reads the header
 * offsets and logs them. It then decodes each texture entry's packed parameters into a size and a
 * format, slices that entry's pixel bytes and adds a CImage. Each palette is sliced up to the next
 * larger palette offset, and an entry that repeats an earlier offset copies the earlier palette
 * instead. The palette bank always goes to the target as internal data; the images do too unless
 * the target is itself a DImage.
 */
package util.struct.formats;

import java.util.ArrayList;

import util.Common;
import util.struct.DFormat;
import util.struct.DImage;
import util.struct.DPalette;
import util.struct.DPath;
import util.struct.graphics.CImage;
import util.struct.graphics.CPalette;

public class Nitro3DNsbtx extends DImage {

	public Nitro3DNsbtx(DPath path) {
		super(path);
	}

	public void open() {
		Nitro3D blocks = new Nitro3D(getPath());
		readTEX0(this, blocks.getBlockData("TEX0"));
	}

	/**
	 * data must be the TEX0 block starting at its tag, since every offset below, including the
	 * header fields, is read from the start of this array.
	 */
	public static void readTEX0(DFormat fileFormat, byte[] data) {
		// 0x8: Padding1 (4)
		int padding1 = Common.getInt(data, 0x8, 0x4);
		// 0xC: Texture Data Size (2)
		int textureDataSize = Common.getInt(data, 0xC, 0x2);
		// 0xE: Texture Info Offset (2)
		int textureInfoOffset = Common.getInt(data, 0xE, 0x2);
		// 0x10: Padding2 (4)
		int padding2 = Common.getInt(data, 0x10, 0x4);
		// 0x14: Texture Data Offset (4)
		int textureDataOffset = Common.getInt(data, 0x14, 0x4);
		// 0x18: Padding3 (4)
		int padding3 = Common.getInt(data, 0x18, 0x4);
		// 0x1C: Compressed Texture Data Size (2)
		int compDataSize = Common.getInt(data, 0x1C, 0x2);
		// 0x1E: Compressed Texture Info Offset (2)
		int compInfoOffset = Common.getInt(data, 0x1E, 0x2);
		// 0x20: Padding4 (4)
		int padding4 = Common.getInt(data, 0x20, 0x4);
		// 0x24: Compressed Texture Data Offset (4)
		int compDataOffset = Common.getInt(data, 0x24, 0x4);
		// 0x28: Compressed Texture Info Data Offset (4)
		int compExDataOffset = Common.getInt(data, 0x28, 0x4);
		// 0x2C: Padding5 (4)
		int padding5 = Common.getInt(data, 0x2C, 0x4);
		// 0x30: Palette Data Size / 8 (4)
		int paletteDataSize = Common.getInt(data, 0x30, 0x4) << 3;
		// 0x34: Palette Info Offset (4)
		int paletteInfoOffset = Common.getInt(data, 0x34, 0x4);
		// 0x38: Palette Data Offset (4)
		int paletteDataOffset = Common.getInt(data, 0x38, 0x4);

		Common.msg("Texture Data Size: " + Common.getHex(textureDataSize, 2));
		Common.msg("Texture Info Offset: " + Common.getHex(textureInfoOffset, 2));
		Common.msg("Texture Data Offset: " + Common.getHex(textureDataOffset, 2));
		Common.msg("Compressed Texture Data Size: " + Common.getHex(compDataSize, 2));
		Common.msg("Compressed Texture Info Offset: " + Common.getHex(compInfoOffset, 2));
		Common.msg("Compressed Texture Data Offset: " + Common.getHex(compDataOffset, 2));
		Common.msg("Compressed Texture Info Data Offset: " + Common.getHex(compExDataOffset, 2));
		Common.msg("Palette Data Size: " + Common.getHex(paletteDataSize, 2));
		Common.msg("Palette Info Offset: " + Common.getHex(paletteInfoOffset, 2));
		Common.msg("Palette Data Offset: " + Common.getHex(paletteDataOffset, 2));

		// Each reserved field is expected to be zero, and any other value is reported through
		// Common.error.
		if (padding1 != 0) {
			Common.error("Padding1 != 0: " + padding1);
		}
		if (padding2 != 0) {
			Common.error("Padding2 != 0: " + padding2);
		}
		if (padding3 != 0) {
			Common.error("Padding3 != 0: " + padding3);
		}
		if (padding4 != 0) {
			Common.error("Padding4 != 0: " + padding4);
		}
		if (padding5 != 0) {
			Common.error("Padding5 != 0: " + padding5);
		}

		Common.line();
		Common.msg("Texture Section");
		Common.line();

		// Indexed by the 3-bit format field of each texture's params, so the eight slots cover
		// every value; slot 0 holds null.
		CImage.CImageFormat[] formats = {
			null,
			CImage.getFormat(30),
			CImage.getFormat(2),
			CImage.getFormat(4),
			CImage.getFormat(8),
			CImage.getFormat(32),
			CImage.getFormat(31),
			CImage.getFormat(16)
		};

		ArrayList<Nitro3D.ObjectInfo> textureInfo = Nitro3D.getInfo(data, textureInfoOffset);
		// Images go into a separate DImage at the same path unless the target is already a DImage,
		// in which case they are added to it directly.
		DImage imageFormat = new DImage(new DPath(fileFormat.getPath()));
		if (fileFormat instanceof DImage) {
			imageFormat = (DImage) fileFormat;
		}

		for (int i = 0; i < textureInfo.size(); i++) {
			Nitro3D.ObjectInfo t = textureInfo.get(i);

			// The stored offset counts 8-byte units, so 0x12 becomes byte offset 0x90.
			int offset = Common.getInt(t.getData(), 0, 2) << 3;
			int params = Common.getInt(t.getData(), 2, 2);
			int unknown1 = Common.getInt(t.getData(), 4, 1);
			int unknown2 = Common.getInt(t.getData(), 5, 1);
			int unknown3 = Common.getInt(t.getData(), 6, 1);
			int unknown4 = Common.getInt(t.getData(), 7, 1);

			// params packs bits 0-3 as texVar, 4-6 as a width shift, 7-9 as a height shift, 10-12
			// as the format and 13-15 as the palette; for 0x1CB0 this gives 64x16, format 7,
			// palette 0.
			int texVar = params & 0xF;
			int width = 8 << ((params >> 4) & 0x7);
			int height = 8 << ((params >> 7) & 0x7);
			int format = ((params >> 10) & 0x7);
			int palette = ((params >> 13) & 0x7);

			byte[] imageData = null;
			// Byte count of the pixel data; for example, 64x16 at a depth of 8 bits gives 1024
			// bytes.
			int dataSize = width * height * formats[format].getDepth() / 8;
			// Format 5 joins two slices: dataSize bytes from the compressed data area, then
			// dataSize/2 bytes from the info area at half the texture offset. The CImage receives
			// both in one array.
			if (format == 5) {
				imageData = new byte[dataSize + dataSize / 2];
				byte[] compData = Common.getBytes(data, compDataOffset + offset, dataSize);
				byte[] compInfo = Common.getBytes(data, compExDataOffset + offset / 2, dataSize / 2);

				System.arraycopy(compData, 0, imageData, 0, compData.length);
				System.arraycopy(compInfo, 0, imageData, compData.length, compInfo.length);
			} else {
				imageData = Common.getBytes(data, textureDataOffset + offset, dataSize);
			}

			Common.msg("-> #" + Common.padNum(i, 2)
					+ " | Offset: " + Common.getHex(offset, 2)
					+ " | Var0: " + texVar
					+ " | " + Common.padNum(width, 3) + "x" + Common.padNum(height, 3)
					+ " | Format: " + formats[format]
					+ " | Palette: " + palette
					+ " | Unknown: " + Common.padNum(unknown1, 3)
					+ " | " + Common.padNum(unknown2, 3)
					+ " | " + Common.padNum(unknown3, 3)
					+ " | " + Common.padNum(unknown4, 3)
					+ " | Name: " + t.getName());

			CImage image = new CImage(imageData, formats[format].getId());
			image.setName(t.getName());
			image.setSize(width, height);
			imageFormat.add(image);
		}

		ArrayList<Nitro3D.ObjectInfo> paletteInfo = Nitro3D.getInfo(data, paletteInfoOffset);
		DPalette paletteBank = new DPalette(new DPath(fileFormat.getPath()));

		// Holds the previous entry's offset; a drop below it marks an entry that reuses earlier
		// palette data.
		int poffset = 0;
		for (int i = 0; i < paletteInfo.size(); i++) {
			CPalette clone = null;
			Nitro3D.ObjectInfo p = paletteInfo.get(i);
			int offset = Common.getInt(p.getData(), 0, 2) << 3;
			int unknown = Common.getInt(p.getData(), 2, 2);
			// Byte length of the slice. It defaults to the rest of the palette data and is
			// narrowed by the next strictly larger offset; with offsets 0x00 and 0x20 and 0x60
			// bytes of data, the lengths are 0x20 and 0x40.
			int colorCount = paletteDataSize - offset;

			for (int j = i + 1; j < paletteInfo.size(); j++) {
				int noffset = Common.getInt(paletteInfo.get(j).getData(), 0, 2) << 3;
				if (noffset > offset) {
					colorCount = noffset - offset;
					break;
				}
			}

			// An earlier entry with the same offset is copied instead of read again.
			// paletteBank.get(j) matches entry j because exactly one palette is added per entry.
			if (offset < poffset) {
				for (int j = 0; j < i; j++) {
					int coffset = Common.getInt(paletteInfo.get(j).getData(), 0, 2) << 3;
					if (coffset == offset) {
						clone = paletteBank.get(j);
						colorCount = clone.getColorCount();
						break;
					}
				}
			}
			poffset = offset;

			String msg = "-> #" + Common.padNum(i, 2)
					+ " | Unknown: " + Common.getHex(p.getUnknown(), 4)
					+ " | Offset: " + Common.getHex(offset, 4)
					+ " | Var2: " + Common.getHex(unknown, 2)
					+ " | Colors: " + Common.padNum(colorCount, 3)
					+ " | Name: " + p.getName();

			CPalette palette = null;
			if (clone == null) {
				Common.msg(msg);
				// The colors are raw BGR555 bytes taken from the palette data area.
				byte[] colors = Common.getBytes(data, paletteDataOffset + offset, colorCount);
				palette = new CPalette(p.getName(), colors, CPalette.BGR555);
			} else {
				Common.error(msg + " | Clone of " + clone.getName());
				palette = new CPalette(clone);
				palette.setName(p.getName());
			}
			paletteBank.add(palette);
		}

		// A DImage target already received the images in the loop above, so they are added as
		// internal data only for other targets.
		fileFormat.addInternal(paletteBank);
		if (!(fileFormat instanceof DImage)) {
			Common.msg("Add Internal Texture");
			fileFormat.addInternal(imageFormat);
		}
	}
}
