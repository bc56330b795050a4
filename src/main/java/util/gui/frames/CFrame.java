/*
 * Base panel for an editor of one loaded DFormat. It owns a tool bar, tracks whether it is the
 * selected frame, and keeps the shared CProperty combo models in step with the assets the editor
 * works on. Selecting the frame through setSelected fills the info panel and the asset and bank
 * combos in setProperties, then shows the frame; showing it registers the property listener and
 * calls update. While the frame is selected, each property change reaches checkProperty, which
 * copies the combo choice into a sel field or into that asset's bank index and then calls update.
 * Subclasses supply update and doAction and read the current choices through the protected
 * getters.
 */
package util.gui.frames;

import ctool.Loader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

import util.CProperty;
import util.Common;
import util.gui.CDesktop;
import util.gui.CFrameBox;
import util.gui.CTab;
import util.gui.CToolBar;
import util.gui.panels.CComboBoxModel;
import util.gui.panels.CTableModel;
import util.struct.DAnim;
import util.struct.DBank;
import util.struct.DCell;
import util.struct.DFormat;
import util.struct.DGraphic;
import util.struct.DImage;
import util.struct.DMap;
import util.struct.DMapAnim;
import util.struct.DMapCell;
import util.struct.DModel;
import util.struct.DPalette;
import util.struct.graphics.CAnimBank;
import util.struct.graphics.CCell;
import util.struct.graphics.CGraphic;
import util.struct.graphics.CImage;
import util.struct.graphics.CMapBank;
import util.struct.graphics.CMapCellBank;
import util.struct.graphics.CPalette;
import util.struct.models.CModel;

public abstract class CFrame extends JPanel {
	public static final Color COLOR_BG = new Color(120, 120, 120);
	public static final Color COLOR_FILL = new Color(180, 180, 180);
	public static final Color COLOR_LINE = new Color(48, 48, 48);
	public static final Color COLOR_SELECT = new Color(51, 153, 255);
	
	private CToolBar toolBar;
	private DFormat format;
	/**
	 * Set by setSelected before the tab, combos and visibility change; the property listener drops
	 * every event while this is false.
	 */
	private boolean selected;
	private int index;
	/**
	 * Added to CProperty only while the frame is shown, and removed again when it is hidden.
	 */
	private PropertyChangeListener listener;
	
	/**
	 * Last chosen asset of each kind. setProperties passes it to getAsset along with the kind, and
	 * checkProperty replaces it with the combo's choice. It is null when nothing of that kind was
	 * chosen or found.
	 */
	private DPalette selPalette;
	private DGraphic selTile;
	private DImage selImage;
	private DCell selCell;
	private DAnim selAnim;
	private DMap selMap;
	private DModel selModel;
	private DMapCell selMapCell;
	private DMapAnim selMapAnim;
		
	/**
	 * The format must have a path with a file; that file's full name becomes the component name
	 * that toString reports.
	 */
	public CFrame(DFormat format) {
		this.format = format;
		this.setName(format.getPath().getFile().getFullName());
		this.setLayout(new BorderLayout());
		// Hiding goes through the override below, so the frame starts hidden and the first
		// setVisible(true) counts as a hidden-to-shown change that registers the listener and runs
		// update.
		this.setVisible(false);
		
		// Create Components.
		toolBar = new CToolBar();
		
		// Add Components.
		add(toolBar, BorderLayout.NORTH);
		
		// Add Listeners.
        this.addComponentListener(new ComponentAdapter() {
			// The subclass redraws on every resize.
			public void componentResized(ComponentEvent e) {
				update();
			}
		});
        this.setPropertyListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Passing false means that property names checkProperty does not recognise get
				// logged.
				if (isSelected()) {
					checkProperty(evt, false);
				}
			}
		});
	}
	
	public String toString() {
		return "Frame: " + getName();
	}
	
	public DFormat getFormat() {
		return format;
	}
	
	/**
	 * Called after each resize, each time the frame becomes shown, and at the end of every
	 * checkProperty call.
	 */
	public abstract void update();
	
	public abstract boolean doAction(int action);
	
	/**
	 * Sets the PropertyChangeListener that is
	 * registered while the frame is visible.
	 */
	public final void setPropertyListener(PropertyChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void setEnabled(boolean b) {
		// The argument is ignored. Any call unregisters the listener and asks the containing frame
		// box to remove this frame, so the frame must sit inside a CFrameBox when this runs.
		CProperty.removePropertyChangeListener(listener);
		getFrameBox().removeFrame(this);
	}
	
	@Override
	public final void setVisible(boolean b) {
		// Comparing the state before and after the change adds the listener once per
		// hidden-to-shown change and removes it once per shown-to-hidden change; calling
		// setVisible(true) again neither registers it twice nor reruns update.
		boolean show = this.isVisible();
		super.setVisible(b);
		
		if (!show && b) {
			CProperty.addPropertyChangeListener(listener);
			update();
		}
		else if (show && !b) {
			CProperty.removePropertyChangeListener(listener);
		}
	}
	
	@Override
	public final void setCursor(Cursor cursor) {
		// Cursor changes go to the whole desktop instead of this panel, and they are dropped while
		// the desktop reports resizing; this needs a frame box that has a desktop.
		if (!getDesktop().isResizing()) {
			getDesktop().setCursor(cursor);
		}
	}
	
	public final int getIndex() {
		return index;
	}
	
	public final void setIndex(int i) {
		int prev = index;
		index = i;
		
		// Component.firePropertyChange with int values fires nothing when prev equals i, so
		// setting the same index again notifies no one.
		firePropertyChange("index", prev, i);
	}
	
	public final void setSelected(boolean selected) {
		this.selected = selected;
		
		if (getParent() != null) {
			// Set frame selected.
			if (getFrameBox().getSelected() != this && selected) {
				getFrameBox().setSelected(this);
			}
			
			// Set tab state.
			CTab tab = getFrameBox().getTab(this);
			if (selected) {
				tab.setState(CTab.ON);
			}
			else {
				tab.setState(CTab.OFF);
			}
		}
		// The combos are filled before setVisible, so that update, which runs when the frame
		// becomes shown, sees the current asset choices.
		if (selected) {
			setProperties();
		}
		setVisible(selected);
	}
	
	public final boolean isSelected() {
		return selected;
	}
	
	public final CFrameBox getFrameBox() {
		// The frame box is the grandparent of this frame, and the cast fails if it is anything
		// else. The method returns null when the frame has no parent.
		Component parent = super.getParent();
		if (parent != null) {
			return (CFrameBox)parent.getParent();
		}
		return null;
	}
	
	public final CDesktop getDesktop() {
		// Throws if the frame has no parent, because getFrameBox then returns null.
		return getFrameBox().getDesktop();
	}
	
	/**
	 * Returns the frame's tool bar.
	 */
	public final CToolBar getToolBar() {
		return toolBar;
	}
	
	/**
	 * Returns this frame.
	 */
	public final CFrame getFrame() {
		return this;
	}
	
	/**
	 * Call to perform actions after specified
	 * property has been changed.
	 * @param evt
	 * @param internal
	 * Whether to skip logging of unhandled properties.
	 */
	public void checkProperty(PropertyChangeEvent evt, boolean internal) {
		// Check property changes.
		String name = evt.getPropertyName();
		Object value = evt.getNewValue();
		// Prefix for log lines; for example, a format whose getName returns X logs lines starting
		// "-> X Editor ".
		String id = "-> " + getFormat().getName() + " Editor ";
		
		// Asset branches read the new asset from its combo, log it beside the old sel field, store
		// it, and rebuild its bank combo from it; a null choice leaves an empty bank combo.
		if (name.equals(CProperty.SELECTED_PALETTE.getName())) {
			Common.msg(id + "Change Palette Asset: " + selPalette + " > " + getPaletteAsset());
			selPalette = getPaletteAsset();
			setBankModel(CProperty.SELECTED_PALETTE_INDEX, selPalette);
		}
		else if (name.equals(CProperty.SELECTED_TILE.getName())) {
			Common.msg(id + "Change Tile Asset: " + selTile + " > " + getTileAsset());
			selTile = getTileAsset();
			setBankModel(CProperty.SELECTED_TILE_INDEX, selTile);
		}
		else if (name.equals(CProperty.SELECTED_IMAGE.getName())) {
			Common.msg(id + "Change Image Asset: " + selImage + " > " + getImageAsset());
			selImage = getImageAsset();
			setBankModel(CProperty.SELECTED_IMAGE_INDEX, selImage);
		}
		else if (name.equals(CProperty.SELECTED_CELL.getName())) {
			Common.msg(id + "Change Cell Asset: " + selCell + " > " + getCellAsset());
			selCell = getCellAsset();
			setBankModel(CProperty.SELECTED_CELL_INDEX, selCell);
		}
		else if (name.equals(CProperty.SELECTED_ANIM.getName())) {
			Common.msg(id + "Change Animation Asset: " + selAnim + " > " + getAnimAsset());
			selAnim = getAnimAsset();
			setBankModel(CProperty.SELECTED_ANIM_INDEX, selAnim);
		}
		else if (name.equals(CProperty.SELECTED_MAP.getName())) {
			Common.msg(id + "Change Map Asset: " + selMap + " > " + getMapAsset());
			selMap = getMapAsset();
			setBankModel(CProperty.SELECTED_MAP_INDEX, selMap);
		}
		else if (name.equals(CProperty.SELECTED_MODEL.getName())) {
			Common.msg(id + "Change Model Asset: " + selModel + " > " + getModelAsset());
			selModel = getModelAsset();
			setBankModel(CProperty.SELECTED_MODEL_INDEX, selModel);
		}
		else if (name.equals(CProperty.SELECTED_PALETTE_INDEX.getName())) {
			// Index branches hand the bank combo's selected index to the current asset. The
			// matching sel field must be non-null, because the setXBank methods call it directly.
			setPaletteBank(getModel(CProperty.SELECTED_PALETTE_INDEX).getSelectedIndex());
		}
		else if (name.equals(CProperty.SELECTED_TILE_INDEX.getName())) {
			setTileBank(getModel(CProperty.SELECTED_TILE_INDEX).getSelectedIndex());
		}
		else if (name.equals(CProperty.SELECTED_IMAGE_INDEX.getName())) {
			setImageBank(getModel(CProperty.SELECTED_IMAGE_INDEX).getSelectedIndex());
		}
		else if (name.equals(CProperty.SELECTED_CELL_INDEX.getName())) {
			setCellBank(getModel(CProperty.SELECTED_CELL_INDEX).getSelectedIndex());
		}
		else if (name.equals(CProperty.SELECTED_ANIM_INDEX.getName())) {
			setAnimBank(getModel(CProperty.SELECTED_ANIM_INDEX).getSelectedIndex());
		}
		else if (name.equals(CProperty.SELECTED_MAP_INDEX.getName())) {
			setMapBank(getModel(CProperty.SELECTED_MAP_INDEX).getSelectedIndex());
		}
		else if (name.equals(CProperty.SELECTED_MAP_CELL_INDEX.getName())) {
			setMapCellBank(getModel(CProperty.SELECTED_MAP_CELL_INDEX).getSelectedIndex());
		}
		else if (name.equals(CProperty.SELECTED_MAP_ANIM_INDEX.getName())) {
			setMapAnimBank(getModel(CProperty.SELECTED_MAP_ANIM_INDEX).getSelectedIndex());
		}
		else if (name.equals(CProperty.SELECTED_MODEL_INDEX.getName())) {
			setModelBank(getModel(CProperty.SELECTED_MODEL_INDEX).getSelectedIndex());
		}
		else if (!name.equals(CProperty.SELECTED_FRAME.getName()) && !internal) {
			Common.msg(id + name + ".value = " + value);
		}
		// Runs after every event, whether or not a branch matched.
		update();
	}
	
	public void setProperties() {
		// Set info properties.
		CDesktop.PANEL_INFO.removeModel();
		CDesktop.PANEL_INFO.addModel(getFormat().getPath().getModel());
		CDesktop.PANEL_INFO.addModel(getFormat().getModel());
		CTableModel assetsModel = new CTableModel("Assets");
		
		// Set asset properties.
		int type = getFormat().getType();
		
		// Set palette assets.
		if (type == DFormat.PALETTE || type == DFormat.TILE || type == DFormat.IMAGE || type == DFormat.MAP || type == DFormat.CELL || type == DFormat.ANIM || type == DFormat.MAP_CELL || type == DFormat.MODEL) {
			// The previous choice goes to the Loader along with the kind. setPaletteAsset then
			// lists every loaded palette format in the asset combo, with the returned one chosen.
			selPalette = (DPalette)getAsset(DFormat.PALETTE, selPalette);
			setPaletteAsset(selPalette);
			
			// Add palette list.
			if (selPalette != null) {
				// A frame does not list its own kind as an asset row.
				setSelectedModel(CProperty.SELECTED_PALETTE_INDEX, selPalette.getItems().toArray(), selPalette.getSelected());
				// A frame does not list its own kind as a selectable asset; for example a PALETTE
				// frame still gets a palette bank list but no Palette row.
				if (type != DFormat.PALETTE) assetsModel.addRow("Palette", CProperty.SELECTED_PALETTE);
			}
			else {
				// With no palette, the bank combo gets an empty model and no Palette row is added.
				setSelectedModel(CProperty.SELECTED_PALETTE_INDEX);
			}
		}
		// Set tile assets.
		if (type == DFormat.TILE || type == DFormat.MAP || type == DFormat.CELL || type == DFormat.ANIM || type == DFormat.MAP_CELL) {
			// MAP, CELL, ANIM and MAP_CELL frames need tiles as well as palettes; the tile row is
			// labelled Image.
			selTile = (DGraphic)getAsset(DFormat.TILE, selTile);
			setTileAsset(selTile);
			
			// Add tile list.
			if (selTile != null) {
				setSelectedModel(CProperty.SELECTED_TILE_INDEX, selTile.getItems().toArray(), selTile.getSelected());
				if (type != DFormat.TILE) assetsModel.addRow("Image", CProperty.SELECTED_TILE);
			}
			else {
				setSelectedModel(CProperty.SELECTED_TILE_INDEX);
			}
		}
		// Set image assets.
		if (type == DFormat.IMAGE || type == DFormat.MODEL) {
			// IMAGE and MODEL frames use DImage assets instead of tiles.
			selImage = (DImage)getAsset(DFormat.IMAGE, selImage);
			setImageAsset(selImage);
			
			// Add image list.
			if (selImage != null) {
				setSelectedModel(CProperty.SELECTED_IMAGE_INDEX, selImage.getItems().toArray(), selImage.getSelected());
				if (type != DFormat.IMAGE) assetsModel.addRow("Image", CProperty.SELECTED_IMAGE);
			}
			else {
				setSelectedModel(CProperty.SELECTED_IMAGE_INDEX);
			}
		}
		// Set map assets.
		if (type == DFormat.MAP) {
			selMap = (DMap)getAsset(DFormat.MAP, selMap);
			setMapAsset(selMap);
			
			// Add map list.
			if (selMap != null) {
				setSelectedModel(CProperty.SELECTED_MAP_INDEX, selMap.getItems().toArray(), selMap.getSelected());
				if (type != DFormat.MAP) assetsModel.addRow("Map", CProperty.SELECTED_MAP);
			}
			else {
				setSelectedModel(CProperty.SELECTED_MAP_INDEX);
			}
		}
		// Set cell assets.
		if (type == DFormat.CELL || type == DFormat.ANIM || type == DFormat.MAP_CELL) {
			// Cells are used by CELL, ANIM and MAP_CELL frames, and animations by ANIM and
			// MAP_CELL frames.
			selCell = (DCell)getAsset(DFormat.CELL, selCell);
			setCellAsset(selCell);
			
			// Add cell list.
			if (selCell != null) {
				setSelectedModel(CProperty.SELECTED_CELL_INDEX, selCell.getItems().toArray(), selCell.getSelected());
				if (type != DFormat.CELL) assetsModel.addRow("Cell", CProperty.SELECTED_CELL);
			}
			else {
				setSelectedModel(CProperty.SELECTED_CELL_INDEX);
			}
		}
		// Set animation assets.
		if (type == DFormat.ANIM || type == DFormat.MAP_CELL) {
			selAnim = (DAnim)getAsset(DFormat.ANIM, selAnim);
			setAnimAsset(selAnim);
			
			// Add animation list.
			if (selAnim != null) {
				setSelectedModel(CProperty.SELECTED_ANIM_INDEX, selAnim.getItems().toArray(), selAnim.getSelected());
				if (type != DFormat.ANIM) assetsModel.addRow("Animation", CProperty.SELECTED_ANIM);
			}
			else {
				setSelectedModel(CProperty.SELECTED_ANIM_INDEX);
			}
		}
		// Set mapped cell assets.
		if (type == DFormat.MAP_CELL) {
			// A MAP_CELL frame ends up with palette, tile, cell, animation and mapped-cell combos,
			// with rows for Palette, Image, Cell and Animation.
			selMapCell = (DMapCell)getAsset(DFormat.MAP_CELL, selMapCell);
			setMapCellAsset(selMapCell);
			
			// Add mapped cell list.
			if (selMapCell != null) {
				setSelectedModel(CProperty.SELECTED_MAP_CELL_INDEX, selMapCell.getItems().toArray(), selMapCell.getSelected());
				if (type != DFormat.MAP_CELL) assetsModel.addRow("Mapped Cell", CProperty.SELECTED_MAP_CELL);
			}
			else {
				setSelectedModel(CProperty.SELECTED_MAP_CELL_INDEX);
			}
		}
		// Set mapped animation assets.
		if (type == DFormat.MAP_ANIM) {
			// A MAP_ANIM frame fills only the mapped-animation combos, since no other block
			// matches its type, and this block adds no table row.
			selMapAnim = (DMapAnim)getAsset(DFormat.MAP_ANIM, selMapAnim);
			setMapAnimAsset(selMapAnim);
			
			// Add mapped animation list.
			if (selMapAnim != null) {
				setSelectedModel(CProperty.SELECTED_MAP_ANIM_INDEX, selMapAnim.getItems().toArray(), selMapAnim.getSelected());
			}
			else {
				setSelectedModel(CProperty.SELECTED_MAP_ANIM_INDEX);
			}
		}
		// Set model assets.
		if (type == DFormat.MODEL) {
			selModel = (DModel)getAsset(DFormat.MODEL, selModel);
			setModelAsset(selModel);
			
			// Add model list.
			if (selModel != null) {
				setSelectedModel(CProperty.SELECTED_MODEL_INDEX, selModel.getItems().toArray(), selModel.getSelected());
				if (type != DFormat.MODEL) assetsModel.addRow("Model", CProperty.SELECTED_MODEL);
			}
			else {
				setSelectedModel(CProperty.SELECTED_MODEL_INDEX);
			}
		}
		// Added only after every block has had the chance to add its row.
		CDesktop.PANEL_INFO.addModel(assetsModel);
	}
	
	// Asset Selection Methods.
	protected DFormat getAsset(int type, DFormat format) {
		// Hands the kind and the current choice to the Loader; subclasses can override how an
		// asset is picked.
		return Loader.getSelectedFormat(type, format);
	}
	protected void setSelectedModel(CProperty.CPropertyOption property) {
		// Empty combo for a kind with no asset, so later reads of that combo see no selection.
		property.setValue(new CComboBoxModel());
	}
	private void setSelectedModel(CProperty.CPropertyOption property, Object[] list, Object selected) {
		// Combo holding every entry of list, with selected chosen.
		property.setValue(new CComboBoxModel(list, selected));
	}
	/**
	 * Refills a bank combo from its asset, as setProperties does; a null asset gets an empty list.
	 */
	private void setBankModel(CProperty.CPropertyOption property, DBank asset) {
		if (asset != null) setSelectedModel(property, asset.getItems().toArray(), asset.getSelected());
		else setSelectedModel(property);
	}
	private Object getSelectedModel(CProperty.CPropertyOption property) {
		// The property's value must be a CComboBoxModel as set by setSelectedModel, or the cast in
		// getModel fails.
		CComboBoxModel model = getModel(property);
		
		return model.getSelectedItem();
	}
	private CComboBoxModel getModel(CProperty.CPropertyOption property) {
		return (CComboBoxModel)property.getValue();
	}
	
	// Set Selected Items.
	// Palette.
	protected void setPalette(DPalette asset) {
		// Changes only the field; unlike setPaletteAsset, it leaves the SELECTED_PALETTE combo
		// showing the older choice. The same holds for every setX method below.
		selPalette = asset;
	}
	protected void setPaletteAsset(DPalette asset) {
		// Rebuilds the asset combo from all loaded palette formats with asset chosen, then records
		// asset. getPaletteAsset reads the choice back from the combo, not from the field.
		setSelectedModel(CProperty.SELECTED_PALETTE, Loader.getFormats(DFormat.PALETTE).toArray(), asset);
		selPalette = asset;
	}
	protected void setPaletteBank(int index) {
		// Reached from checkProperty through the palette index property, and throws when no
		// palette is set.
		selPalette.setSelectedIndex(index);
	}
	
	// Get Selected Items.
	// Palette.
	protected DPalette getPaletteAsset() {
		return (DPalette)getSelectedModel(CProperty.SELECTED_PALETTE);
	}
	protected CPalette getPaletteBank() {
		// Null when no palette is chosen; otherwise the palette's currently selected bank entry.
		if (selPalette != null) return selPalette.getSelected();
		else return null;
	}
	
	// Tile.
	protected void setTile(DGraphic asset) {
		selTile = asset;
	}
	protected void setTileAsset(DGraphic asset) {
		// Lists formats of type TILE, not IMAGE, so tile and image choices are kept apart.
		setSelectedModel(CProperty.SELECTED_TILE, Loader.getFormats(DFormat.TILE).toArray(), asset);
		selTile = asset;
	}
	protected void setTileBank(int index) {
		// Like setPaletteBank, this requires a tile asset to be set.
		selTile.setSelectedIndex(index);
	}
	
	// Tile.
	protected DGraphic getTileAsset() {
		return (DGraphic)getSelectedModel(CProperty.SELECTED_TILE);
	}
	protected CGraphic getTileBank() {
		if (selTile != null) return selTile.getSelected();
		else return null;
	}
	
	// Image.
	protected void setImage(DImage asset) {
		selImage = asset;
	}
	protected void setImageAsset(DImage asset) {
		// Same pattern as setPaletteAsset, for DImage formats.
		setSelectedModel(CProperty.SELECTED_IMAGE, Loader.getFormats(DFormat.IMAGE).toArray(), asset);
		selImage = asset;
	}
	protected void setImageBank(int index) {
		selImage.setSelectedIndex(index);
	}
	
	// Image.
	protected DImage getImageAsset() {
		return (DImage)getSelectedModel(CProperty.SELECTED_IMAGE);
	}
	protected CImage getImageBank() {
		if (selImage != null) return selImage.getSelected();
		else return null;
	}
	
	// Map.
	protected void setMap(DMap asset) {
		selMap = asset;
	}
	protected void setMapAsset(DMap asset) {
		// Only MAP frames reach this from setProperties.
		setSelectedModel(CProperty.SELECTED_MAP, Loader.getFormats(DFormat.MAP).toArray(), asset);
		selMap = asset;
	}
	protected void setMapBank(int index) {
		// Throws when no map is set.
		selMap.setSelectedIndex(index);
	}
	
	// Map.
	protected DMap getMapAsset() {
		return (DMap)getSelectedModel(CProperty.SELECTED_MAP);
	}
	protected CMapBank getMapBank() {
		if (selMap != null) return selMap.getSelected();
		else return null;
	}
	
	// Cell.
	protected void setCell(DCell cell) {
		selCell = cell;
	}
	protected void setCellAsset(DCell asset) {
		// Used by CELL, ANIM and MAP_CELL frames in setProperties.
		setSelectedModel(CProperty.SELECTED_CELL, Loader.getFormats(DFormat.CELL).toArray(), asset);
		selCell = asset;
	}
	protected void setCellBank(int index) {
		selCell.setSelectedIndex(index);
	}
	
	// Cell.
	protected DCell getCellAsset() {
		return (DCell)getSelectedModel(CProperty.SELECTED_CELL);
	}
	protected CCell getCellBank() {
		if (selCell != null) return selCell.getSelected();
		else return null;
	}
	
	// Animation.
	protected void setAnim(DAnim anim) {
		selAnim = anim;
	}
	protected void setAnimAsset(DAnim asset) {
		setSelectedModel(CProperty.SELECTED_ANIM, Loader.getFormats(DFormat.ANIM).toArray(), asset);
		selAnim = asset;
	}
	protected void setAnimBank(int index) {
		// Throws when no animation is set.
		selAnim.setSelectedIndex(index);
	}
	
	// Animation.
	protected DAnim getAnimAsset() {
		return (DAnim)getSelectedModel(CProperty.SELECTED_ANIM);
	}
	protected CAnimBank getAnimBank() {
		if (selAnim != null) return selAnim.getSelected();
		else return null;
	}
	
	// Mapped Cell.
	protected void setMapCell(DMapCell cell) {
		selMapCell = cell;
	}
	protected void setMapCellAsset(DMapCell asset) {
		// Only MAP_CELL frames call this from setProperties.
		setSelectedModel(CProperty.SELECTED_MAP_CELL, Loader.getFormats(DFormat.MAP_CELL).toArray(), asset);
		selMapCell = asset;
	}
	protected void setMapCellBank(int index) {
		// Reached through the mapped-cell index branch of checkProperty, and throws when no mapped
		// cell is set.
		selMapCell.setSelectedIndex(index);
	}
	
	// Mapped Cell.
	protected DMapCell getMapCellAsset() {
		return (DMapCell)getSelectedModel(CProperty.SELECTED_MAP_CELL);
	}
	protected CMapCellBank getMapCellBank() {
		if (selMapCell != null) return selMapCell.getSelected();
		else return null;
	}
	
	// Mapped Animation.
	protected void setMapAnim(DMapAnim anim) {
		selMapAnim = anim;
	}
	protected void setMapAnimAsset(DMapAnim asset) {
		// Only MAP_ANIM frames call this from setProperties.
		setSelectedModel(CProperty.SELECTED_MAP_ANIM, Loader.getFormats(DFormat.MAP_ANIM).toArray(), asset);
		selMapAnim = asset;
	}
	protected void setMapAnimBank(int index) {
		selMapAnim.setSelectedIndex(index);
	}
	
	// Mapped Animation.
	protected DMapAnim getMapAnimAsset() {
		return (DMapAnim)getSelectedModel(CProperty.SELECTED_MAP_ANIM);
	}
	protected CAnimBank getMapAnimBank() {
		// Returns the same bank type as getAnimBank, taken from the mapped-animation asset.
		if (selMapAnim != null) return selMapAnim.getSelected();
		else return null;
	}
	
	// Model.
	protected void setModel(DModel model) {
		selModel = model;
	}
	protected void setModelAsset(DModel asset) {
		// Only MODEL frames call this from setProperties.
		setSelectedModel(CProperty.SELECTED_MODEL, Loader.getFormats(DFormat.MODEL).toArray(), asset);
		selModel = asset;
	}
	protected void setModelBank(int index) {
		selModel.setSelectedIndex(index);
	}
	
	// Model.
	protected DModel getModelAsset() {
		return (DModel)getSelectedModel(CProperty.SELECTED_MODEL);
	}
	protected CModel getModelBank() {
		// Null when no model is chosen.
		if (selModel != null) return selModel.getSelected();
		else return null;
	}
}
