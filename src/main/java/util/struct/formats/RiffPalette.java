/*
 * Reads and writes a palette stored as a RIFF file whose data chunk holds 4-byte XBGR8888 colors,
 * with open() and save() using the same field layout.
 */
package util.struct.formats;

import java.nio.ByteBuffer;

import util.Common;
import util.struct.DPalette;
import util.struct.DPath;
import util.struct.graphics.CPalette;

public class RiffPalette extends DPalette {

	public RiffPalette(DPath path) {
		super(path);
	}

	@Override
	public void open() {
		byte[] data = getPath().read();
		int offset = 0;
		Common.getString(data, offset, 4); offset += 4;
		Common.getInt(data, offset, 4); offset += 4;
		Common.getString(data, offset, 8); offset += 8;
		// The chunk size counts the two 2-byte fields that follow it, so the color bytes number
		// chunkSize minus 4.
		int chunkSize = Common.getInt(data, offset, 4); offset += 4;
		Common.getInt(data, offset, 2); offset += 2;
		Common.getInt(data, offset, 2); offset += 2;

		CPalette tempPal = new CPalette(Common.getBytes(data, offset, chunkSize-4), CPalette.XBGR8888);
		add(tempPal);
	}

	@Override
	public void save(DPalette data) {
		Common.msg("Save as Riff Palette: " + data);

		// The buffer's capacity always equals the bytes written so far, so array() holds only
		// colors and each put appends after them.
		ByteBuffer buffer = ByteBuffer.allocate(0);
		for (CPalette pal: data.getPalettes()) {
			// grow the buffer, keeping the colors already written
			ByteBuffer grown = ByteBuffer.allocate(buffer.capacity() + pal.getColorCount() * 4);
			grown.put(buffer.array());
			buffer = grown;

			for (int color: pal.getColors()) {
				// encode data
				color = CPalette.encodeColor(color, CPalette.XBGR8888);
				buffer.put(Common.getBytes(color, 4));
			}
		}

		getPath().empty();
		getPath().write("RIFF".getBytes());
		// For 16 colors the buffer is 64 bytes, giving 80 here, 68 for the chunk size (colors plus
		// the two 2-byte fields) and 16 for the color count.
		getPath().write(Common.getBytes(buffer.capacity()+16, 4));
		getPath().write("PAL data".getBytes());
		getPath().write(Common.getBytes(buffer.capacity()+4, 4));
		getPath().write(Common.getBytes(0x300, 2));
		getPath().write(Common.getBytes(buffer.capacity()/4, 2));
		getPath().write(buffer.array());
	}

}
