package util.gui.frames;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import util.CAction;
import util.CProperty;
import util.gui.CDesktop;
import util.struct.DAnim;
import util.struct.DCell;
import util.struct.DFormat;
import util.struct.DGraphic;
import util.struct.DMapCell;
import util.struct.DPalette;
import util.struct.graphics.CAnimBank;
import util.struct.graphics.CAnimBuffer;
import util.struct.graphics.CCellBuffer;
import util.struct.graphics.CMapCell;

/**
 * <code>CMapCellFrame</code>
 */
public class CMapCellFrame extends CFrame {
	
	/**
	 * The <code>FGridRender</code> display.
	 */
	private FGridRender display;
	
	/**
	 * The toggled preferences.
	 */
	private boolean toggleAlpha = true, toggleOrder = false, toggleGrid = true,
			toggleOutline = true, toggleRender = true;
	
	/**
	 * The buffered map cell.
	 */
	private CCellBuffer buffer;
	
	/**
	 * Constructs a <code>CMapCellFrame</code>.
	 */
	public CMapCellFrame(DFormat format) {
		super(format);
		
		// init properties
		setMapCell(getFormat());
		// Each asset is cast to its expected type. An asset of another type throws
		// ClassCastException here.
		setAnim((DAnim) getAsset(DFormat.ANIM, null));
		setCell((DCell) getAsset(DFormat.CELL, null));
		setTile((DGraphic) getAsset(DFormat.TILE, null));
		setPalette((DPalette) getAsset(DFormat.PALETTE, null));
		
		// init
		display = new FGridRender();
		
		///////////////////////////////////////////////////////////////////////
		
		// add to components
		add(display);
		
		// side bar components
		getToolBar().addComboBox(CProperty.SELECTED_MAP_CELL_INDEX, "Mapped Cell:", "Mapped Cell Bank");
		
		// separator
		getToolBar().addSeparator();
		
		// toggles
		getToolBar().addToggle(CAction.TOGGLE_ALPHA, CProperty.ALPHA);
		getToolBar().addToggle(CAction.CELL_TOGGLE_GRID, CProperty.CELL_GRID);
		getToolBar().addToggle(CAction.CELL_TOGGLE_OUTLINE, CProperty.CELL_OUTLINE);
		getToolBar().addToggle(CAction.CELL_TOGGLE_ORDER, CProperty.CELL_ORDER);
		getToolBar().addToggle(CAction.CELL_TOGGLE_RENDER, CProperty.CELL_RENDER);
	}
	
	/**
	 * Retrieves the <code>Format</code>.
	 * @return the <code>Format</code>.
	 */
	@Override
	public DMapCell getFormat() {
		return (DMapCell) super.getFormat();
	}
	
	/**
	 * Sets all the properties.
	 */
	@Override
	public void setProperties() {
		// set item properties
		super.setProperties();
		
		// cell frame properties
		display.centerDisplay();
		
		// action settings
		boolean renderable = getPaletteBank() != null && getTileBank() != null;
		// The render toggle is added in the constructor. It is enabled only when both
		// a palette bank and a tile bank exist.
		CAction.getAction(CAction.CELL_TOGGLE_RENDER).setEnabled(renderable);
		
		// properties
		CProperty.ALPHA.setValue(toggleAlpha);
		// The stored toggles are pushed to the shared properties so the toolbar shows this frame's
		// own settings.
		CProperty.CELL_ORDER.setValue(toggleOrder);
		CProperty.CELL_GRID.setValue(toggleGrid);
		CProperty.CELL_OUTLINE.setValue(toggleOutline);
		CProperty.CELL_RENDER.setValue(toggleRender);
		
		// components
		CDesktop.PANEL_INFO.addModel(getMapCellBank().getModel());
		
		// update
		buffer();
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
		
		// toggle transparent
		if (name.equals(CProperty.ALPHA.getName())) {
			// Alpha needs a rebuffer because the animation buffers are built with toggleAlpha.
			toggleAlpha = (boolean) newValue;
			buffer();
		}
		
		// toggle reverse order
		else if (name.equals(CProperty.CELL_ORDER.getName())) {
			toggleOrder = (boolean) newValue;
			buffer();
		}

		// toggle grid
		else if (name.equals(CProperty.CELL_GRID.getName())) {
			// Update reads the grid, outline and render flags, so they apply on its next call.
			toggleGrid = (boolean) newValue;
		}

		// toggle outline
		else if (name.equals(CProperty.CELL_OUTLINE.getName())) {
			toggleOutline = (boolean) newValue;
		}

		// toggle render
		else if (name.equals(CProperty.CELL_RENDER.getName())) {
			toggleRender = (boolean) newValue;
		}

		else {
			checked = false;
		}

		// check property from super
		super.checkProperty(event, checked);
		
		// update
		boolean p = name.equals(CProperty.SELECTED_PALETTE.getName());
		boolean t = name.equals(CProperty.SELECTED_TILE.getName());
		// A palette or tile change rebuilds the compiled cell image.
		if (p || t) {
			buffer();
		}
		
		// mapped cell index
		if (name.equals(CProperty.SELECTED_MAP_CELL_INDEX.getName())) {
			if (getMapCellBank() != null) CDesktop.PANEL_INFO.setModel(getMapCellBank().getModel());
			buffer();
		}
		
	}

	/**
	 * Checks if the image is transparent.
	 * @return if the image is transparent.
	 */
	private boolean isTransparent() {
		return toggleAlpha;
	}
	
	/**
	 * Checks if the reverse order is enabled.
	 * @return if the reverse order is enabled.
	 */
	private boolean isReverseOrder() {
		return toggleOrder;
	}
	
	/**
	 * Checks if the grid is enabled.
	 * @return if the grid is enabled.
	 */
	private boolean isGridEnabled() {
		return toggleGrid;
	}
	
	/**
	 * Checks if the image outline is enabled.
	 * @return if the image outline is enabled.
	 */
	private boolean isOutlineEnabled() {
		return toggleOutline;
	}
	
	/**
	 * Checks if the image render is enabled.
	 * @return if the image render is enabled.
	 */
	private boolean isRenderEnabled() {
		return toggleRender;
	}
	
	/**
	 * Updates the <code>Map</code>.
	 */
	@Override
	public void update() {
		if (getCellBank() != null) {
			display.update(buffer, isGridEnabled(), isRenderEnabled(), isOutlineEnabled());
		}
	}

	/**
	 * Buffers the <code>Map</code>.
	 */
	private void buffer() {
		// anims
		ArrayList<CAnimBuffer> anims = new ArrayList<>();
		// Without an animation asset no new buffer is built. The previous buffer is left as it is,
		// and update still runs.
		if (getAnimAsset() != null) {
			for (CAnimBank anim : getAnimAsset().getAnimBanks()) {
				anims.add(anim.getBuffer(getPaletteAsset(), getTileAsset(), getCellAsset(), toggleAlpha));
			}

			// init properties
			Rectangle bounds = null;
			ArrayList<CCellBuffer> cells = new ArrayList<>();

			// for each cell
			for (int index = 0; index < getMapCellBank().getItemCount(); index++) {
				// reverse cell order, unless the reverse order is enabled
				CMapCell cell = getMapCellBank().get(isReverseOrder() ? index : getMapCellBank().getItemCount() - index - 1);
				// The cell's frame indexes the animation list and must be within range.
				CAnimBuffer anim = anims.get(cell.getFrame());
				// Only the first frame of each animation is used.
				CCellBuffer frame = anim.getFrame(0);

				// create outlined buffer for image dimensions
				BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics g = image.getGraphics();
				g.setColor(Color.BLACK);
				g.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);

				// add buffered cell
				CCellBuffer c = new CCellBuffer(frame.getImage(),
						new Point(frame.getX() + cell.getX(), frame.getY() + cell.getY()));
				// The position is the frame offset plus the cell offset. A frame at (-4,-8) and a
				// cell at (10,2) give (6,-6).
				c.setOutline(image);
				cells.add(c);
				bounds = CCellBuffer.checkBounds(bounds, c.getBounds());
			}

			// An empty bank gets an empty 64x64 buffer, as an empty cell does.
			if (bounds == null) bounds = new Rectangle(0, 0, 64, 64);
			// compile cells
			BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
			// The image is sized to the union of all cell bounds. Each cell is shifted by the
			// union origin, so a bounds x of -6 places a cell at x=6 at pixel 12.
			BufferedImage outline = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
			Graphics g = image.getGraphics();
			Graphics g2 = outline.getGraphics();
			for (CCellBuffer cell : cells) {
				g.drawImage(cell.getImage(), cell.getX() - bounds.x, cell.getY() - bounds.y, null);
				g2.drawImage(cell.getOutline(), cell.getX() - bounds.x, cell.getY() - bounds.y, null);
			}

			// create buffer
			buffer = new CCellBuffer(image, bounds.getLocation());
			buffer.setOutline(outline);
		}
		
		// update
		update();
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

		// This frame handles no actions, so every id is rejected.
		switch (action) {

		// reject
		default:
			accept = false;
		}

		return accept;
	}

}
