/*
 * Tile graphics format whose banks are CGraphic. Its type is TILE, so DFormat names it "Tiled" and
 * gives it the FILE_IMAGE default icon.
 */
package util.struct;

import java.util.ArrayList;

import util.struct.graphics.CGraphic;

public class DGraphic extends DBank {

    public DGraphic(DPath path) {
        super(path);
        // The row starts at 0, and DBank.add keeps it in step with the banks.
        getModel().addRow(FIELD_BANKS, getItemCount(), false);
    }
    
    @Override
    public int getType() {
        return DFormat.TILE;
    }

    @Override
    public CGraphic getSelected() {
        return (CGraphic) super.getSelected();
    }

    @Override
    public CGraphic get(int index) {
        return (CGraphic) super.get(index);
    }

    /**
     * Casts each bank into a new list; a bank of another type throws ClassCastException.
     */
    public ArrayList<CGraphic> getGraphics() {
        ArrayList<CGraphic> items = new ArrayList<>();
        for (CBank item : getItems()) {
            items.add((CGraphic) item);
        }
        return items;
    }

}
