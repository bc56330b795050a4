/*
 * Mapped cell format whose banks are CMapCellBank. Its type MAP_CELL gives the name "Mapped Cell"
 * but has no default icon case, so the default icon is FILE_BLANK.
 */
package util.struct;

import java.util.ArrayList;

import util.struct.graphics.CMapCellBank;

public class DMapCell extends DBank {

    public DMapCell(DPath path) {
        super(path);
    }
    
    @Override
    public int getType() {
        return DFormat.MAP_CELL;
    }

    /**
     * Builds a fresh list on each call, casting bank by bank.
     */
    public ArrayList<CMapCellBank> getBanks() {
        ArrayList<CMapCellBank> items = new ArrayList<>();
        for (CBank item : getItems()) {
            items.add((CMapCellBank) item);
        }
        return items;
    }

    @Override
    public CMapCellBank get(int index) {
        return (CMapCellBank) super.get(index);
    }
    
    @Override
    public CMapCellBank getSelected() {
        return (CMapCellBank) super.getSelected();
    }

}
