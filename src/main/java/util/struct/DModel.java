/*
 * Model format whose banks are CModel. Type MODEL has no name or icon case in DFormat, so it shows
 * "Unknown" with FILE_BLANK unless the plugin supplies an icon.
 */
package util.struct;

import java.util.ArrayList;

import util.struct.models.CModel;

public class DModel extends DBank {

    public DModel(DPath path) {
        super(path);
        // The row starts at 0, and DBank.add keeps it in step with the banks.
        getModel().addRow(FIELD_BANKS, getItemCount(), false);
    }

    @Override
    public int getType() {
        return DFormat.MODEL;
    }

    @Override
    public CModel getSelected() {
        return (CModel) super.getSelected();
    }

    @Override
    public CModel get(int index) {
        return (CModel) super.get(index);
    }

    /**
     * Casts each bank into a new list; a bank that is not a CModel throws ClassCastException.
     */
    public ArrayList<CModel> getModels() {
        ArrayList<CModel> items = new ArrayList<>();
        for (CBank item : getItems()) {
            items.add((CModel) item);
        }
        return items;
    }

}
