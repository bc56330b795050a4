package util.gui.frames;

import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import util.CAction;
import util.CClipboard;
import util.CProperty;
import util.struct.DFormat;
import util.struct.DGraphic;
import util.struct.DMap;
import util.struct.DPalette;

/**
 * <code>CMapFrame</code>
 */
public class CMapFrame extends CFrame {
	
	/**
	 * The <code>FImageRender</code> display.
	 */
	private FImageRender display;
	
	/**
	 * The toggled preferences.
	 */
	private boolean toggleAlpha = false;
	
	/**
	 * The displayed <code>Image</code>.
	 */
	private BufferedImage image;
	
	/**
	 * Constructs a <code>CMapFrame</code>.
	 */
	public CMapFrame(DFormat format) {
		super(format);

		// init properties
		setMap(getFormat());
		// Assets are cast to their expected types. An asset of another type throws
		// ClassCastException.
		setTile((DGraphic) getAsset(DFormat.TILE, null));
		setPalette((DPalette) getAsset(DFormat.PALETTE, null));
		
		// init
		display = new FImageRender();
		
		///////////////////////////////////////////////////////////////////////

		// add to components
		add(display);
		
		// side bar components
		getToolBar().addComboBox(CProperty.SELECTED_PALETTE_INDEX, "Palette", "Palette Index");
		getToolBar().addComboBox(CProperty.SELECTED_TILE_INDEX, "Tile", "Bank Index");
		
		// separator
		getToolBar().addSeparator();
		
		// toggles
		getToolBar().addToggle(CAction.TOGGLE_ALPHA, CProperty.ALPHA);
	}
	
	/**
	 * Retrieves the <code>Format</code>.
	 * @return the <code>Format</code>.
	 */
	@Override
	public DMap getFormat() {
		return (DMap) super.getFormat();
	}

	/**
	 * Checks a <code>PropertyChangeEvent</code>
	 * @param event the <code>PropertyChangeEvent</code>.
	 * @param checked if the property is checked.
	 */
	@Override
	public void checkProperty(PropertyChangeEvent event, boolean checked) {
		// init
		checked = true;
		String name = event.getPropertyName();
		Object newValue = event.getNewValue();

		// alpha
		if (name.equals(CProperty.ALPHA.getName())) {
			// The flag is only stored here. It takes effect on the next update.
			toggleAlpha = (boolean) newValue;
		}
		
		else {
			checked = false;
		}
		
		// check property from super
		super.checkProperty(event, checked);
	}
	
	/**
	 * Sets all the properties.
	 */
	@Override
	public void setProperties() {
		// set properties from super
		super.setProperties();
		
		// set transparent
		CProperty.ALPHA.setValue(toggleAlpha);
	}
	
	/**
	 * Updates the <code>Map</code>.
	 */
	@Override
	public void update() {
		// The image is rebuilt only when both banks exist. Otherwise the previous image stays on
		// display.
		if (getPaletteBank() != null && getTileBank() != null) {
			image = getMapBank().getBuffer(getPaletteBank(), getTileBank(), toggleAlpha);
			display.setImage(image);
		}
	}

	/**
	 * Performs an <code>Action</code>.
	 * @param action
	 *            the <code>Action</code> id.
	 * @return if the <code>Action</code> was performed.
	 */
	@Override
	public boolean doAction(int action) {
		// init
		boolean accept = true;

		switch (action) {

		// copy
		case CAction.COPY_IMAGE:
			// The image field stays null until update has built one with both banks present.
			CClipboard.setImage(image);
			break;

		// reject
		default:
			accept = false;
		}

		return accept;
	}

}
