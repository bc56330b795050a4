/*
 * Loads a file's bytes as one palette of BGR888 colors, and saves every palette of a DPalette as
 * 3-byte colors written back to back in list order.
 */
package util.struct.formats;

import java.nio.ByteBuffer;

import util.Common;
import util.struct.DPalette;
import util.struct.DPath;
import util.struct.graphics.CPalette;

public class AdobeClut extends DPalette {

	public AdobeClut(DPath path) { super(path); }

	@Override
	public void open() {
		add(new CPalette(getPath().read(), CPalette.BGR888));
	}

	@Override
	public void save(DPalette data) {
		Common.msg("Save as Adobe Clut: " + data);
		ByteBuffer buffer = ByteBuffer.allocate(0);
		for(CPalette pal : data.getPalettes()) {
			// Grow the buffer and keep the colors written so far.
			ByteBuffer grown = ByteBuffer.allocate(buffer.capacity() + pal.getColorCount() * 3);
			// Copying the old array leaves the position at its end, so new colors follow the
			// earlier ones; two 16-color palettes give 96 bytes.
			grown.put(buffer.array());
			buffer = grown;
			for(int color : pal.getColors()) {
				color = CPalette.encodeColor(color, CPalette.BGR888);
				buffer.put(Common.getBytes(color, 3));
			}
		}
		getPath().write(buffer.array());
	}
}
