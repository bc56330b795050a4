/*
 * Palette format with CPalette banks. One constructor builds a placeholder holding only CPalette's
 * default palette; the other wraps a real path and adds the Banks row.
 */
package util.struct;

import java.util.ArrayList;

import util.struct.graphics.CPalette;

public class DPalette extends DBank {

    //Constructor(s)
    
    //Dummy Path
    public DPalette() {
        super(new DPath("Default"));
        add(CPalette.getDefault());
    }

    public DPalette(DPath path) {
        super(path);
        getModel().addRow(FIELD_BANKS, getItemCount(), false);
    }
    
    @Override
    public int getType() {
        return DFormat.PALETTE;
    }
    
    /**
     * Overloads rather than overrides save(DFormat): a call whose argument is statically a
     * DPalette lands here and does nothing.
     */
    public void save(DPalette data) {
    }
    
    @Override
    public CPalette getSelected() {
        return (CPalette) super.getSelected();
    }
    
    @Override
    public CPalette get(int index) {
        return (CPalette) super.get(index);
    }
    
    public ArrayList<CPalette> getPalettes() {
        ArrayList<CPalette> items = new ArrayList<>();
        for (CBank item : getItems()) {
            items.add((CPalette) item);
        }
        return items;
    }

}
