/*
 * Base for formats made of an ordered list of CBank banks, with a selected position. add appends a
 * bank, updates the Banks row of the format's table and renumbers all banks, so each bank's index
 * equals its list position.
 */
package util.struct;

import java.util.ArrayList;

public abstract class DBank extends DFormat {

    private ArrayList<CBank> banks = new ArrayList<>();
    private int selectedIndex;
    
    public DBank(DPath path) {
        super(path);
    }

    public int getItemCount() {
        return banks.size();
    }

    public ArrayList<CBank> getItems() {
        return banks;
    }

    public CBank get(int index) {
        return banks.get(index);
    }

    public void add(CBank data) {
        banks.add(data);
        getModel().setRow(FIELD_BANKS, getItemCount());
        update();
    }
    
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public CBank getSelected() {
        // An index at or past the end yields null instead of throwing; a negative index still
        // throws.
        if (selectedIndex < getItemCount()) {
            return get(selectedIndex);
        }
        return null;
    }
    
    public void update() {
        for (int i = 0; i < getItemCount(); i++) {
            get(i).setIndex(i);
        } 
    }

}
