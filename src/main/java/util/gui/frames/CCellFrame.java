/*
 * Shows a cell rendered from the cell bank, tile images and palette in a grid view. Its display
 * toggles are kept per frame and copied into the shared CProperty values in setProperties.
 * checkProperty rebuilds the CCellBuffer when alpha, draw order, palette, tile or the cell index
 * changes. Grid, outline and render are only stored, since update reads them when composing.
 * buffer() always ends by calling update, which passes the buffer and the three flags to
 * FGridRender.
 */
package util.gui.frames;

import java.beans.PropertyChangeEvent;

import util.CAction;
import util.CProperty;
import util.gui.CDesktop;
import util.struct.DCell;
import util.struct.DFormat;
import util.struct.DGraphic;
import util.struct.DPalette;
import util.struct.graphics.CCellBuffer;

public class CCellFrame extends CFrame {

    private FGridRender display;
    private boolean toggleAlpha = false, //If transparency/Alpha
            toggleOrder = false, //If image is drawn forwards / backwards
            toggleGrid = true, //If grid is rendered
            toggleOutline = true, //If outline is rendered
            toggleRender = true; //If render / outline is rendered
    /**
     * Stays null until buffer() runs while a cell bank exists.
     */
    private CCellBuffer buffer;

    public CCellFrame(DFormat format) {
        super(format);
        setCell(getFormat());
        setTile((DGraphic) getAsset(DFormat.TILE, null));
        setPalette((DPalette) getAsset(DFormat.PALETTE, null));

        //Config
        display = new FGridRender();

        //Add Comp
        add(display);

        //Misc
        getToolBar().addComboBox(CProperty.SELECTED_CELL_INDEX, "Bank:", "Cell Bank");
        getToolBar().addComboBox(CProperty.SELECTED_TILE_INDEX, "Image:", "Image Bank");
        getToolBar().addComboBox(CProperty.SELECTED_PALETTE_INDEX, "Palette:", "Palette Bank");
        getToolBar().addSeparator();
        getToolBar().addToggle(CAction.TOGGLE_ALPHA, CProperty.ALPHA);
        getToolBar().addToggle(CAction.CELL_TOGGLE_GRID, CProperty.CELL_GRID);
        getToolBar().addToggle(CAction.CELL_TOGGLE_OUTLINE, CProperty.CELL_OUTLINE);
        getToolBar().addToggle(CAction.CELL_TOGGLE_ORDER, CProperty.CELL_ORDER);
        getToolBar().addToggle(CAction.CELL_TOGGLE_RENDER, CProperty.CELL_RENDER);
    }

    @Override
    public DCell getFormat() {
        return (DCell) super.getFormat();
    }

    @Override
    public void setProperties() {
        super.setProperties();
        // Re-centres the view each time the properties are pushed.
        display.centerDisplay();

        //Set Cell Render
        boolean renderable = getPaletteBank() != null && getTileBank() != null;
        CAction.getAction(CAction.CELL_TOGGLE_RENDER).setEnabled(renderable);

        CProperty.ALPHA.setValue(toggleAlpha);
        CProperty.CELL_ORDER.setValue(toggleOrder);
        CProperty.CELL_GRID.setValue(toggleGrid);
        CProperty.CELL_OUTLINE.setValue(toggleOutline);
        CProperty.CELL_RENDER.setValue(toggleRender);

        // The info panel model is added only when a cell bank exists.
        if (getCellBank() != null) {
            CDesktop.PANEL_INFO.addModel(getCellBank().getModel());
        }

        buffer();
    }

    @Override
    public void checkProperty(PropertyChangeEvent evt, boolean ignored) {
        // The flag handed to super is true only for the five toggles this frame handles itself.
        ignored = true;

        String name = evt.getPropertyName();
        Object value = evt.getNewValue();

        if (name.equals(CProperty.ALPHA.getName())) {
            toggleAlpha = (Boolean) value;
            buffer();
        } else if (name.equals(CProperty.CELL_ORDER.getName())) {
            toggleOrder = (Boolean) value;
            buffer();
        } else if (name.equals(CProperty.CELL_GRID.getName())) {
            // Grid, outline and render need no rebuild; update reads them.
            toggleGrid = (Boolean) value;
        } else if (name.equals(CProperty.CELL_OUTLINE.getName())) {
            toggleOutline = (Boolean) value;
        } else if (name.equals(CProperty.CELL_RENDER.getName())) {
            toggleRender = (Boolean) value;
        } else {
            ignored = false;
        }

        super.checkProperty(evt, ignored);

        // A change to either the selected asset or its index counts.
        boolean paletteChange = name.equals(CProperty.SELECTED_PALETTE.getName())
                || name.equals(CProperty.SELECTED_PALETTE_INDEX.getName()),
                imageChange = name.equals(CProperty.SELECTED_TILE.getName())
                || name.equals(CProperty.SELECTED_TILE_INDEX.getName());

        if (paletteChange || imageChange) {
            buffer();
        }

        // A new cell index swaps the info panel model when a bank exists, and rebuilds the buffer.
        if (name.equals(CProperty.SELECTED_CELL_INDEX.getName())) {
            if (getCellBank() != null) CDesktop.PANEL_INFO.setModel(getCellBank().getModel());
            buffer();
        }
    }

    private boolean isTransparent() {
        return toggleAlpha;
    }

    private boolean isReverseOrder() {
        return toggleOrder;
    }

    private boolean isGridEnabled() {
        return toggleGrid;
    }

    private boolean isOutlineEnabled() {
        return toggleOutline;
    }

    private boolean isRenderEnabled() {
        return toggleRender;
    }

    @Override
    public void update() {
        if (getCellBank() != null) {
            display.update(buffer, isGridEnabled(), isRenderEnabled(), isOutlineEnabled());
        }
    }

    private void buffer() {
        if (getCellBank() != null) {
            // Besides the palette and tile banks, the rebuild uses the cell asset's sub-image flag
            // and the alpha and order toggles.
            buffer = getCellBank().getBuffer(getPaletteBank(), getTileBank(), getCellAsset().isSubImage(), isTransparent(), isReverseOrder());
        }

        update();
    }

    @Override
    public boolean doAction(int action) {
        // No actions are handled here, so every action returns false.
        boolean accept = true;

        switch (action) {
            default:
                accept = false;
                break;
        }

        return accept;
    }
}
