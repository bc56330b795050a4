/*
 * Holds one animation frame: the index of the cell it shows and a length that CAnimBank passes on
 * as the frame's time.
 */
package util.struct.graphics;

import util.struct.CBankItem;

public class CAnim extends CBankItem {

	private int cellOffset, length;

	public void setCellOffset(int cellOffset) {
		this.cellOffset = cellOffset;
	}

	public int getCellOffset() {
		return cellOffset;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
