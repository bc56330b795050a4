/*
 * Animation bank format whose banks are CAnimBank. Its getters cast DBank's CBank results, so a
 * bank of another type stored here fails with ClassCastException when it is read back.
 */
package util.struct;

import java.util.ArrayList;

import util.struct.graphics.CAnimBank;

public class DAnim extends DBank {

    public DAnim(DPath path) {
        super(path);
    }

    @Override
    public int getType() {
        return DFormat.ANIM;
    }

    @Override
    public CAnimBank getSelected() {
        return (CAnimBank) super.getSelected();
    }

    @Override
    public CAnimBank get(int index) {
        return (CAnimBank) super.get(index);
    }

    /**
     * Builds a fresh list on each call that shares the bank objects.
     */
    public ArrayList<CAnimBank> getAnimBanks() {
        ArrayList<CAnimBank> items = new ArrayList<>();
        for (CBank item : getItems()) {
            items.add((CAnimBank) item);
        }
        return items;
    }

}
