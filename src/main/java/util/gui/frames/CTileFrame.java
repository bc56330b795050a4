/*
 * Renders the current tile bank with the current palette bank's colors and offers an alpha toggle
 * and a copy-image action. The ALPHA property sets toggleAlpha in checkProperty, and setProperties
 * republishes it. update rebuilds the image that doAction copies to the clipboard.
 */
package util.gui.frames;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import util.CAction;
import util.CClipboard;
import util.CProperty;
import util.struct.DFormat;
import util.struct.DGraphic;
import util.struct.DPalette;

/** The CTileFrame is used to display tile data. */
public class CTileFrame extends CFrame {
  private FImageRender display;

  private boolean toggleAlpha = false;
  private BufferedImage image;

  public CTileFrame(DFormat format) {
    super(format);
    setTile(getFormat());
    setPalette((DPalette) getAsset(DFormat.PALETTE, null));

    display = new FImageRender();
    add(display);

    getToolBar().addComboBox(CProperty.SELECTED_PALETTE_INDEX, "Palette", "Palette Index");
    getToolBar().addComboBox(CProperty.SELECTED_TILE_INDEX, "Tile", "Bank Index");
    getToolBar().addSeparator();
    getToolBar().addToggle(CAction.TOGGLE_ALPHA, CProperty.ALPHA);
  }

  @Override
  public DGraphic getFormat() {
    return (DGraphic) super.getFormat();
  }

  @Override
  public void checkProperty(PropertyChangeEvent evt, boolean run) {
    // run is recomputed: it is true only for the alpha property.
    run = true;

    String name = evt.getPropertyName();
    Object value = evt.getNewValue();

    if (name.equals(CProperty.ALPHA.getName())) {
      toggleAlpha = (Boolean) value;
    } else {
      run = false;
    }

    super.checkProperty(evt, run);
  }

  @Override
  public void setProperties() {
    super.setProperties();

    // Republishes this frame's alpha flag, so the shared toggle shows this frame's state.
    CProperty.ALPHA.setValue(toggleAlpha);
  }

  /** Update Call */
  @Override
  public void update() {
    // Renders only when both banks are set. The rendered image is kept for Copy Image.
    if (getPaletteBank() != null && getTileBank() != null) {
      // Rendering happens only when both banks are set, and the result is kept for the copy
      // action.
      image = getTileBank().getImage(getPaletteBank().getColors(), toggleAlpha);
      display.setImage(image);
    }
  }

  @Override
  public boolean doAction(int action) {
    boolean accept = true;

    switch (action) {
    case CAction.COPY_IMAGE:
      // Copies the image from the last rendering, which is still null if both banks have never
      // been set.
      CClipboard.setImage(image);
      break;

    default:
      accept = false;
    }
    return accept;
  }
}
