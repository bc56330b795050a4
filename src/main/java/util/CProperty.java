/*
 * Holds application-wide settings as static named options, each keeping a current value and
 * announcing changes through one shared PropertyChangeSupport. Code reads an option with getValue
 * and writes it with setValue. Listeners register either for every option or for one option's
 * name. In the code here, setValue is the only place that fires events. Values are plain Objects,
 * so readers must cast to the type the default implies, such as Color for the color options or
 * Boolean for the toggles.
 */
package util;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import util.gui.panels.CComboBoxModel;

public class CProperty {
	
	// Selected
	public static CPropertyOption SELECTED_FORMAT = new CPropertyOption("selectedFormat", null);
	
	/**
	 * Each option gets its own new model instance as its starting value. The value is shared by
	 * reference with every reader of the option.
	 */
	public static CPropertyOption SELECTED_PALETTE = new CPropertyOption("selectedPalette", new CComboBoxModel());
	public static CPropertyOption SELECTED_TILE = new CPropertyOption("selectedTile", new CComboBoxModel());
	public static CPropertyOption SELECTED_IMAGE = new CPropertyOption("selectedImage", new CComboBoxModel());
	public static CPropertyOption SELECTED_MAP = new CPropertyOption("selectedMap", new CComboBoxModel());
	public static CPropertyOption SELECTED_CELL = new CPropertyOption("selectedCell", new CComboBoxModel());
	public static CPropertyOption SELECTED_ANIM = new CPropertyOption("selectedAnim", new CComboBoxModel());
	public static CPropertyOption SELECTED_MODEL = new CPropertyOption("selectedModel", new CComboBoxModel());
	public static CPropertyOption SELECTED_MAP_CELL = new CPropertyOption("selectedMapCell", new CComboBoxModel());
	public static CPropertyOption SELECTED_MAP_ANIM = new CPropertyOption("selectedMapAnim", new CComboBoxModel());
	
	// Selected Index
	public static CPropertyOption SELECTED_PALETTE_INDEX = new CPropertyOption("selectedPaletteIndex", new CComboBoxModel());
	public static CPropertyOption SELECTED_TILE_INDEX = new CPropertyOption("selectedTileIndex", new CComboBoxModel());
	public static CPropertyOption SELECTED_IMAGE_INDEX = new CPropertyOption("selectedImageIndex", new CComboBoxModel());
	public static CPropertyOption SELECTED_MAP_INDEX = new CPropertyOption("selectedMapIndex", new CComboBoxModel());
	public static CPropertyOption SELECTED_CELL_INDEX = new CPropertyOption("selectedCellIndex", new CComboBoxModel());
	public static CPropertyOption SELECTED_ANIM_INDEX = new CPropertyOption("selectedAnimIndex", new CComboBoxModel());
	public static CPropertyOption SELECTED_MODEL_INDEX = new CPropertyOption("selectedModelIndex", new CComboBoxModel());
	public static CPropertyOption SELECTED_MAP_CELL_INDEX = new CPropertyOption("selectedMapCellIndex", new CComboBoxModel());
	public static CPropertyOption SELECTED_MAP_ANIM_INDEX = new CPropertyOption("selectedMapAnimIndex", new CComboBoxModel());
	
	// Color
	public static CPropertyOption COLOR_FOREGROUND = new CPropertyOption("colorForeground", Color.BLACK);
	public static CPropertyOption COLOR_BACKGROUND = new CPropertyOption("colorBackground", Color.WHITE);
	
	public static CPropertyOption PALETTE_COLOR_INDEX = new CPropertyOption("paletteColorIndex", new CComboBoxModel());
	
	/**
	 * Worked case: the default is false, and setValue(true) fires "alpha" with old false and new
	 * true. A second setValue(true) fires nothing, because PropertyChangeSupport skips events
	 * whose old and new values are equal and non-null.
	 */
	public static CPropertyOption ALPHA = new CPropertyOption("alpha", false);
	
	// Animation
	public static CPropertyOption SELECTED_FRAME = new CPropertyOption("selectedFrame", 0);
	/**
	 * The list is mutable. Changing its contents in place notifies nobody, and passing the same
	 * list back to setValue also fires nothing, since old and new are equal.
	 */
	public static CPropertyOption FRAMES = new CPropertyOption("frames", new ArrayList<Integer>());
	public static CPropertyOption TOTAL_FRAMES = new CPropertyOption("frameTotal", 0);
	public static CPropertyOption PLAYBACK = new CPropertyOption("playback", false);

	// Cell
	public static CPropertyOption CELL_ORDER = new CPropertyOption("cellOrder", false);
	public static CPropertyOption CELL_GRID = new CPropertyOption("cellGrid", false);
	public static CPropertyOption CELL_OUTLINE = new CPropertyOption("cellOutline",false);
	public static CPropertyOption CELL_RENDER = new CPropertyOption("cellRender", false);
	
	// True or false
	public static CPropertyOption TOGGLE_INFO = new CPropertyOption("toggleInfo", false);
	public static CPropertyOption TOGGLE_FRAMES = new CPropertyOption("toggleFrames"  , false);
	public static CPropertyOption TOGGLE_COLOR = new CPropertyOption("toggleColor", false);
	
	/**
	 * Must be declared before pcs. The support object takes this instance as its event source, and
	 * PropertyChangeSupport rejects a null source, so swapping the two lines would break class
	 * initialization.
	 */
	private static CProperty props = new CProperty();
	/**
	 * The options above are built before this field is assigned. That works only because their
	 * constructor never touches pcs.
	 */
	private static PropertyChangeSupport pcs = new PropertyChangeSupport(CProperty.props);

	public static void addPropertyChangeListener(PropertyChangeListener listener){
		pcs.addPropertyChangeListener(listener);
	}
	
	/**
	 * The listener receives only events whose property name equals the given name, which means the
	 * changes of one option.
	 */
	public static void addPropertyChangeListener(String propertyName, PropertyChangeListener listener){
		pcs.addPropertyChangeListener(propertyName, listener);
	}
	
	/**
	 * Removes only a registration made without a property name. A listener added for a specific
	 * option's name stays registered.
	 */
	public static void removePropertyChangeListener(PropertyChangeListener listener){
		pcs.removePropertyChangeListener(listener);
	}

	public static class CPropertyOption{
		
		/**
		 * Used as the property name of fired events, which named listeners filter on.
		 */
		private String name;
		private Object value;
		
		public CPropertyOption(String name, Object defaultValue){
			this.name = name;
			this.value = defaultValue;
		}
		
		public String getName(){
			return name;
		}
		
		public Object getValue(){
			return value;
		}
		
		/**
		 * The new value is stored before firing, so a listener that calls getValue during the
		 * callback already sees it.
		 */
		public void setValue(Object value){
			Object oldValue = this.value;
			this.value = value;
			pcs.firePropertyChange(getName(), oldValue, value);
		}
		/**
		 * Equivalent to registering on CProperty with this option's name, so the listener hears
		 * only this option's changes.
		 */
		public void addPropertyChangeListener(PropertyChangeListener listener){
			pcs.addPropertyChangeListener(getName(), listener);
		}
		
	}

	
}
