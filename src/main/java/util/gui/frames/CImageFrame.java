/*
 * Shows one image from a DImage format, drawn with the current palette bank and an optional alpha
 * toggle. The constructor passes the format and its palette asset to the frame, then adds the
 * render view and toolbar controls for palette index, bank index and alpha. Property changes set
 * toggleAlpha, and update redraws into the view and keeps the result for copying.
 */
package util.gui.frames;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import util.CAction;
import util.CClipboard;
import util.CProperty;
import util.struct.DFormat;
import util.struct.DImage;
import util.struct.DPalette;

public class CImageFrame extends CFrame{
    private FImageRender display;
    private boolean toggleAlpha = false;
    private BufferedImage image;
        
    public CImageFrame(DFormat format){
        super(format);
        //
        setImage(getFormat());
        //
        setPalette((DPalette)getAsset(DFormat.PALETTE, null));
        //
        display = new FImageRender();
        add(display);
        //
        getToolBar().addComboBox(CProperty.SELECTED_PALETTE_INDEX, "Palette", "Palette Index");
        getToolBar().addComboBox(CProperty.SELECTED_IMAGE_INDEX, "Image", "Bank Index");
        getToolBar().addSeparator();
        getToolBar().addToggle(CAction.TOGGLE_ALPHA, CProperty.ALPHA);
    }

    public DImage getFormat(){
        return (DImage)super.getFormat();
    }
    
    public void checkProperty(PropertyChangeEvent evt, boolean transaction){
        // The caller's transaction value is ignored. It becomes true only when this method handled
        // the ALPHA property, and false otherwise.
        transaction = true;
        String key = evt.getPropertyName();
        Object value = evt.getNewValue();
        if(key.equals(CProperty.ALPHA.getName()))
            toggleAlpha = (Boolean)value;
        else transaction = false;
        //
        super.checkProperty(evt, transaction);
    }

    public void setProperties(){
        super.setProperties();
        //
        CProperty.ALPHA.setValue(toggleAlpha);
    }
        
    public void update() {
        // Draws only once both a palette bank and an image bank are present; otherwise image keeps
        // its last value.
        if(getPaletteBank() != null && getImageBank() != null){
            image = getImageBank().getImage(getPaletteBank(), toggleAlpha);
            display.setImage(image);
        }
    }    
    
    public boolean doAction(int action){
        boolean accept = true;
        switch(action){
            case CAction.COPY_IMAGE:
                // Copies the image from the most recent update that found both banks; it is null
                // until then.
                CClipboard.setImage(image);
                break;
            default:
                accept = false;
        }
        return accept;
    }
    
}
