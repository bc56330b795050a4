/*
 * Cell bank format with CCell banks, plus a subImage flag that starts false and is only stored and
 * returned here. Its typed getters cast the inherited CBank values.
 */
package util.struct;

import java.util.ArrayList;

import util.struct.graphics.CCell;

public class DCell extends DBank {

    private boolean subImage = false;

    public DCell(DPath path) {
        super(path);
    }

    @Override
    public int getType() {
        return DFormat.CELL;
    }

    @Override
    public CCell getSelected() {
        return (CCell) super.getSelected();
    }

    @Override
    public CCell get(int index) {
        return (CCell) super.get(index);
    }

    /**
     * Copies the references into a new list; a bank that is not a CCell throws ClassCastException
     * here.
     */
    public ArrayList<CCell> getCellBanks() {
        ArrayList<CCell> items = new ArrayList<>();
        for (CBank item : getItems()) {
            items.add((CCell) item);
        }
        return items;
    }

    public void setSubImage(boolean subImage) {
        this.subImage = subImage;
    }

    public boolean isSubImage() {
        return subImage;
    }

}
