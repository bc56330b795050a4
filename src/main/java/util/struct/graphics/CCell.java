/*
 * Holds the OAM entries that make up one cell and builds a single composite image from them
 * through CCellBuffer.
 */
package util.struct.graphics;

import java.util.ArrayList;

import util.gui.panels.CTableModel;
import util.struct.CBank;
import util.struct.CBankItem;

public class CCell extends CBank {

	public CCell() {}

	public CTableModel getModel() {
		CTableModel model = super.getModel();
		model.addRow("Cells", getItemCount(), false);
		return model;
	}

	public ArrayList<CCellOAM> getCells() {
		ArrayList<CCellOAM> items = new ArrayList<CCellOAM>();
		for (CBankItem item: getItems()) {
			items.add((CCellOAM) item);
		}
		return items;
	}

	public CCellOAM get(int index) {
		return (CCellOAM) super.get(index);
	}

	public CCellOAM getSelected() {
		return (CCellOAM) super.getSelected();
	}

	public CCellBuffer getBuffer(CPalette palette, CGraphic image, boolean subImage, boolean alpha) {
		return getBuffer(palette, image, subImage, alpha, false);
	}

	/**
	 * Draw order follows reverseOrder. When it is false, as in the four-argument overload, entries
	 * are drawn from last to first, so with three entries index 0 is painted last and lands on
	 * top.
	 */
	public CCellBuffer getBuffer(CPalette palette, CGraphic image, boolean subImage, boolean alpha, boolean reverseOrder) {
		return new CCellBuffer(palette, image, this, subImage, alpha, reverseOrder);
	}
}
