/*
 * Reads and writes a text palette: a header line whose third word is the color count, followed by
 * lines of 0x-prefixed hex colors, four per line, separated by CRLF.
 */
package util.struct.formats;

import util.Common;
import util.struct.DPalette;
import util.struct.DPath;
import util.struct.graphics.CPalette;

public class UsentiClrx extends DPalette {

	public UsentiClrx(DPath path) {
		super(path);
	}

	@Override
	public void open() {
		byte[] data = getPath().read();

		String[] temp = Common.getString(data, 0, data.length).split("\r\n");
		String[] tempHeader = temp[0].split(" ");
		Integer.parseInt(tempHeader[1]);
		// The header count is clamped between 0 and the file's byte length, so a negative or
		// oversized value cannot size the array beyond that.
		int maxColors = Math.max(0, Math.min(Integer.parseInt(tempHeader[2]), data.length));
		int[] colorData = new int[maxColors];

		for (int i = 1; i < temp.length; i++) {
			Common.msg(temp[i] + " | " + temp[i].length());
			String[] hexValues = temp[i].split(" ");
			for (int j = 0; j < hexValues.length; j++) {
				int index = ((i - 1)*4) + j;
				if (index >= colorData.length) {
					break;
				}
				// substring(2) drops the "0x" prefix before parsing in base 16.
				int color = Integer.parseInt(hexValues[j].substring(2), 0x10);
				color = CPalette.decodeColor(color, CPalette.XBGR8888);
				colorData[index] = color;
			}
		}

		add(new CPalette(colorData));
	}

	@Override
	public void save(DPalette data) {
		Common.msg("Save as Usenti Palette: " + data);

		String buffer = "";
		int colors = 0;
		int count = 0;
		for (CPalette pal: data.getPalettes()) {
			colors += pal.getColorCount();
			for (int color: pal.getColors()) {
				color = CPalette.encodeColor(color, CPalette.XBGR8888);
				buffer += "0x" + Common.getHex(color, 4);
				count++;
				// count runs across all palettes, so lines wrap after every fourth color
				// regardless of palette boundaries, matching the four-per-line layout open()
				// reads.
				if (count % 4 == 0) {
					buffer += "\r\n";
				} else {
					buffer += " ";
				}
			}
		}

		getPath().empty();
		getPath().write(("CLRX 8 " + colors + "\r\n").getBytes());
		getPath().write(buffer.getBytes());
	}

}
