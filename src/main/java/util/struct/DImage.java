/*
 * Image format whose banks are CImage. Its type is IMAGE, so DFormat names it "Image" and gives it
 * the FILE_TEXTURE default icon.
 */
package util.struct;

import java.util.ArrayList;

import util.struct.graphics.CImage;

public class DImage extends DBank {

    public DImage(DPath path) {
        super(path);
        // The row starts at 0, and DBank.add keeps it in step with the banks.
        getModel().addRow(FIELD_BANKS, getItemCount(), false);
    }

    @Override
    public int getType() {
        return DFormat.IMAGE;
    }

    @Override
    public CImage getSelected() {
        return (CImage) super.getSelected();
    }

    @Override
    public CImage get(int index) {
        return (CImage) super.get(index);
    }

    /**
     * Builds a new list on each call; a bank that is not a CImage throws ClassCastException.
     */
    public ArrayList<CImage> getImages() {
        ArrayList<CImage> items = new ArrayList<>();
        for (CBank item : getItems()) {
            items.add((CImage) item);
        }
        return items;
    }

}
