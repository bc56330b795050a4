/*
 * Base for every loaded format: it holds the DPath it came from, a table model for display and a
 * list of nested formats. Subclasses override getType, and that type code drives the table's Type
 * row, the display name, the default icon and the plugin lookup.
 */
package util.struct;

import ctool.Loader;

import java.util.ArrayList;

import util.CIcon;
import util.Common;
import util.Plugin;
import util.gui.panels.CTableModel;

public abstract class DFormat {

    public static final String FIELD_BANKS = "Banks";
    
    //Types
    public static final int NONE =       0x00;
    /**
     * Codes returned by getType, which getName and getDefaultIcon switch on.
     */
    public static final int ARCHIVE =    0x03;
    public static final int PALETTE =    0x05;
    public static final int TILE =       0x06;
    public static final int CELL =       0x07;
    public static final int ANIM =       0x08;
    public static final int MAP =        0x09;
    public static final int IMAGE =      0x14;
    public static final int TEXTURE =    0x1E;
    public static final int MODEL =      0x1F;
    public static final int MAP_CELL =   0x32;
    public static final int MAP_ANIM =   0x33;
    
    public static final int BIT4 = 0x4;
    public static final int BIT8 = 0x8;

    private DPath path;
    private CTableModel model;

    private ArrayList<DFormat> internal = new ArrayList<>();

    //Constructor(s)
    public DFormat(DPath path) {
        this.path = path;
        // checkModel calls the overridable getName, which calls the subclass getType. Those
        // overrides only return constants, so the Type row already shows the subclass name.
        checkModel();
    }
    
    public void addInternal(DFormat format) {
        internal.add(format);
        // The nested format is kept in this list and is also passed to Loader.add with false.
        Loader.add(format, false);
    }
    
    public ArrayList<DFormat> getInternal() {
        return internal;
    }

    public DPath getPath() {
        return path;
    }

    public int getType() {
        return NONE;
    }

    public CIcon getIcon() {
        CIcon icon = path.getPlugin().getIcon();

        //Get Default Icon
        if (icon == CIcon.FILE_BLANK) {
            // The type's default icon is used only when the plugin returns the FILE_BLANK instance
            // itself.
            icon = getDefaultIcon();
        }

        return icon;
    }
    
    public final ArrayList<Plugin> getPlugins() {
        return Plugin.get(getType());
    }

    public CIcon getDefaultIcon() {
        // TEXTURE, MODEL, MAP_CELL and MAP_ANIM have no case here and get FILE_BLANK.
        switch (getType()) {
            case ARCHIVE: return CIcon.FILE_ARCHIVE;
            case PALETTE: return CIcon.FILE_PALETTE;
            case TILE: return CIcon.FILE_IMAGE;
            case CELL: return CIcon.FILE_CELL;
            case ANIM: return CIcon.FILE_IMAGEANIM;
            case MAP: return CIcon.FILE_MAP;
            case IMAGE: return CIcon.FILE_TEXTURE;
        }
        return CIcon.FILE_BLANK;
    }

    public String getName() {
        // TEXTURE and MODEL have no case and show "Unknown", as NONE does.
        switch (getType()) {
            case ARCHIVE: return "Archives";
            case PALETTE: return "Palettes";
            case TILE: return "Tiled";
            case CELL: return "Sprites";
            case ANIM: return "Sprite Animations";
            case MAP: return "Maps";
            case IMAGE: return "Image";
            
            case MAP_CELL: return "Mapped Cell";
            case MAP_ANIM: return "Mapped Animation";
        }
        return "Unknown";
    }

    @Override
    public String toString() {
        return getPath().getFile().getFullName();
    }

    //Open
    public void open() {
    }

    //Model
    private void checkModel() {
        model = new CTableModel("Format Information");

        //Shared Properties (Uneditable)
        model.addRow("Type", getName(), false);
    }

    public CTableModel getModel() {
        return model;
    }

    //Save
    public void save(DFormat source) {
        // The base save only reports the source path in a message.
        Common.msg("Save: " + source.getPath());
    }

}
