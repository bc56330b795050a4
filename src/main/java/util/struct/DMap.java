/*
 * Map format whose banks are CMapBank. Its type is MAP, which gives the name "Maps" and the
 * FILE_MAP icon, and its typed getters cast the inherited banks.
 */
package util.struct;

import java.util.ArrayList;

import util.struct.graphics.CMapBank;

public class DMap extends DBank {

    public DMap(DPath path) {
        super(path);
    }

    @Override
    public int getType() {
        return DFormat.MAP;
    }

    @Override
    public CMapBank getSelected() {
        return (CMapBank) super.getSelected();
    }

    @Override
    public CMapBank get(int index) {
        return (CMapBank) super.get(index);
    }

    /**
     * Casting happens on each call into a fresh list, so a wrong bank type surfaces here as
     * ClassCastException.
     */
    public ArrayList<CMapBank> getMaps() {
        ArrayList<CMapBank> items = new ArrayList<>();
        for (CBank item : getItems()) {
            items.add((CMapBank) item);
        }
        return items;
    }

}
