/*
 * Builds a fixed catalog of icon resources as static constants, each loading its image from the
 * classpath during class initialization and adding itself to a shared registry list. Lookup by
 * string id scans that registry and falls back to the blank-file constant when nothing matches. A
 * resource that fails to load still yields a registered instance with no image. Its accessors then
 * return placeholders: an empty ImageIcon, a null Image or a zero size. Every constant's image is
 * requested the first time the class is initialized, not when the icon is first used.
 */
package util;

import java.awt.Dimension;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class CIcon {

	private static final String PATH = "/util/icons/";
	
	/**
	 * This list must stay declared above the constants. Static initializers run in textual order,
	 * so a constant built before the list existed would call add on a null reference and class
	 * initialization would fail. Every constructor call appends to it, including instances created
	 * outside this class through the public constructor.
	 */
	private static ArrayList<CIcon> icons = new ArrayList<CIcon>();
	
	// Icons
	public static final CIcon FILE_BLANK = new CIcon("file.blank", "/util/icons/famfamfamsilk/page_white.png", "File");
	public static final CIcon FILE_ROOT = new CIcon("file.root", "/util/icons/famfamfamsilk/box.png", "Root Folder");	
	public static final CIcon FILE_PALETTE = new CIcon("file.palette", "/util/icons/famfamfamsilk/palette.png", "Palette");
	public static final CIcon FILE_HEX = new CIcon("file.hex", "/util/icons/famfamfamsilk/calculator.png", "Hex");
	public static final CIcon FILE_CD = new CIcon("file.cd", "/util/icons/famfamfamsilk/cd.png", "CD");
	public static final CIcon FILE_DVD = new CIcon("file.dvd", "/util/icons/famfamfamsilk/dvd.png", "DVD");
	public static final CIcon FILE_ZIP = new CIcon("file.zip", "/util/icons/famfamfamsilk/compress.png", "Compressed Folder");
	public static final CIcon FILE_VIDEO = new CIcon("file.video", "/util/icons/famfamfamsilk/film.png", "Video");
	public static final CIcon FILE_AUDIO = new CIcon("file.audio", "/util/icons/famfamfamsilk/music.png", "Audio");
	/**
	 * Uses the same image path as OPEN. Each constant still builds its own ImageIcon, so the two
	 * objects are distinct and are told apart only by id.
	 */
	public static final CIcon FILE_FOLDER = new CIcon("file.folder", "/util/icons/famfamfamsilk/folder.png", "Folder");
	public static final CIcon FILE_FONT = new CIcon("file.font", "/util/icons/famfamfamsilk/font.png","Font");
	public static final CIcon FILE_TEXTURE = new CIcon("file.texture", "/util/icons/famfamfamsilk/image.png","Texture");
	public static final CIcon FILE_MAP = new CIcon("file.map", "/util/icons/famfamfamsilk/images.png", "Map");
	public static final CIcon FILE_MODEL = new CIcon("file.model", "/util/icons/famfamfamsilk/map.png", "Model");
	public static final CIcon FILE_ARCHIVE = new CIcon("file.archive", "/util/icons/famfamfamsilk/package.png", "Archive");
	public static final CIcon FILE_ARCHIVE_CUSTOM = new CIcon("file.archive-custom", "/util/icons/famfamfamsilk/package_green.png", "Archive Custom");
	public static final CIcon FILE_TEXT = new CIcon("file.text", "/util/icons/famfamfamsilk/page_white_text.png", "Text");
	public static final CIcon FILE_WEB = new CIcon("file.web", "/util/icons/famfamfamsilk/page_white_world.png", "Web");
	public static final CIcon FILE_IMAGE = new CIcon("file.image", "/util/icons/famfamfamsilk/picture.png", "Image");
	public static final CIcon FILE_IMAGEANIM = new CIcon("file.image-anim", "/util/icons/famfamfamsilk/picture_link.png", "Image Animation");
	public static final CIcon FILE_CELL = new CIcon("file.cell", "/util/icons/famfamfamsilk/pictures.png", "Cell");
	public static final CIcon FILE_PLUGIN = new CIcon("file.plugin", "/util/icons/famfamfamsilk/plugin.png", "Plugin");
	public static final CIcon FILE_SCRIPT = new CIcon("file.script", "/util/icons/famfamfamsilk/script.png", "Script");
	public static final CIcon FILE_DATA = new CIcon("file.data", "/util/icons/famfamfamsilk/table.png", "Data");
	public static final CIcon FILE_TV = new CIcon("file.tv", "/util/icons/famfamfamsilk/television.png", "Television");
	
	// Menu
	public static final CIcon OPEN = new CIcon("open", "/util/icons/famfamfamsilk/folder.png", "Open");
	/**
	 * Shares its path with FILE_BLANK but has a different id. getIconById("new") therefore returns
	 * this constant, not the blank-file one.
	 */
	public static final CIcon NEW = new CIcon("new", "/util/icons/famfamfamsilk/page_white.png", "New");
	public static final CIcon SAVE = new CIcon("save", "/util/icons/famfamfamsilk/disk.png", "Save");	
	public static final CIcon IMPORT = new CIcon("import", "/util/icons/fugue/arrow-skip-270.png" , "Import");
	public static final CIcon EXPORT = new CIcon("export", "/util/icons/fugue/arrow-skip-090.png", "Export");
	
	public static final CIcon CUT = new CIcon("cut", "/util/icons/famfamfamsilk/cut.png", "Cut");
	public static final CIcon COPY = new CIcon("copy", "/util/icons/famfamfamsilk/page_white_copy.png", "Copy");
	public static final CIcon PASTE = new CIcon("paste", "/util/icons/famfamfamsilk/page_white_paste.png", "Paste");

	/**
	 * Same image as FILE_HEX. The ids "hex" and "file.hex" keep the two separately reachable
	 * through getIconById.
	 */
	public static final CIcon HEX = new CIcon("hex", "/util/icons/famfamfamsilk/calculator.png", "Hex");
	public static final CIcon UNDO = new CIcon("undo", "/util/icons/fugue/arrow-circle-225-left.png","Undo");	
	public static final CIcon REDO = new CIcon("redo", "/util/icons/fugue/arrow-circle-315.png","Redo");	
	public static final CIcon PLUGIN = new CIcon("plugin", "/util/icons/famfamfamsilk/plugin.png", "Plugin");
	
	public static final CIcon HELP = new CIcon("help", "/util/icons/famfamfamsilk/help.png", "Help");
	public static final CIcon EXIT = new CIcon("exit", "/util/icons/famfamfamsilk/cross.png", "Exit");
	public static final CIcon ADD = new CIcon("add", "/util/icons/fugue/plus.png", "Add");	
	public static final CIcon REMOVE = new CIcon("remove", "/util/icons/fugue/minus.png","Remove");	
	public static final CIcon ERROR = new CIcon("error", "/util/icons/famfamfamsilk/error.png", "Error");	
	
	// Controls
	public static final CIcon CTRL_LEFT = new CIcon("ctrl.left", "/util/icons/fugue/control-180.png", "Control Left");
	public static final CIcon CTRL_RIGHT = new CIcon("ctrl.right", "/util/icons/fugue/control.png", "Control Right");
	public static final CIcon CTRL_FIRST = new CIcon("ctrl.first", "/util/icons/fugue/control-stop-180.png", "Control First");
	public static final CIcon CTRL_LAST = new CIcon("ctrl.last", "/util/icons/fugue/control-stop.png", "Control Last");
	public static final CIcon CTRL_PREV = new CIcon("ctrl.prev", "/util/icons/fugue/control-double-180.png", "Control Previous");
	public static final CIcon CTRL_NEXT = new CIcon("ctrl.next", "/util/icons/fugue/control-double.png", "Control Next");
	/**
	 * Uses the same image file as CTRL_RIGHT. Only the id and description differ.
	 */
	public static final CIcon CTRL_PLAY = new CIcon("ctrl.play", "/util/icons/fugue/control.png", "Control Play");
	public static final CIcon CTRL_PAUSE = new CIcon("ctrl.pause", "/util/icons/fugue/control-pause.png", "Control Pause");
	public static final CIcon CTRL_STOP = new CIcon("ctrl.stop", "/util/icons/fugue/control-stop-square.png", "Control Stop");
	
	public static final CIcon IMAGE_ALPHA = new CIcon("image.alpha", "/util/icons/custom/image_alpha.png", "Alpha");
	
	public static final CIcon LAYERS = new CIcon("layers", "/util/icons/fugue/layers.png", "Layers");
	public static final CIcon GRID = new CIcon("grid", "/util/icons/fugue/grid.png", "Grid");
	public static final CIcon RULER = new CIcon("ruler", "/util/icons/fugue/ruler.png", "Ruler");
	public static final CIcon ZONE = new CIcon("zone", "/util/icons/fugue/zone.png", "Zone");
	public static final CIcon EYE = new CIcon("eye", "/util/icons/fugue/eye.png", "Eye");
	
	public static final CIcon LINK = new CIcon("link", "/util/icons/famfamfamsilk/link.png", "Link");
	
	public static final CIcon ARCHIVE_EXTRACT = new CIcon("archive.extract", "/util/icons/famfamfamsilk/package_go.png", "Archive Extract");
	
	// Models
	public static final CIcon MODEL_WIREFRAME = new CIcon("model.wireframe", "/util/icons/custom/model_wireframe.png", "Wireframe");
	public static final CIcon MODEL_POINTS = new CIcon("model.points", "/util/icons/custom/model_points.png", "Points");
	public static final CIcon MODEL_SOLID = new CIcon("model.solid", "/util/icons/custom/model_solid.png", "Solid");
	public static final CIcon MODEL_TEXTURE = new CIcon("model.texture", "/util/icons/custom/model_texture.png", "Texture");
	public static final CIcon MODEL_ALPHA = new CIcon("model.alpha", "/util/icons/custom/model_alpha.png", "Alpha");
	public static final CIcon MODEL_BOUNDS = new CIcon("model.bounds", "/util/icons/custom/model_bounds.png", "Bounds");
	public static final CIcon MODEL_JOINTS = new CIcon("model.joints", "/util/icons/custom/model_joint.png", "Joints");

	public static final CIcon MODEL_GRID = new CIcon("model.grid", "/util/icons/custom/model_grid.png", "Grid");
	public static final CIcon MODEL_AXIS = new CIcon("model.axis", "/util/icons/custom/model_axis.png", "Axis");
	public static final CIcon MODEL_LIGHTS = new CIcon("model.lights", "/util/icons/custom/model_lights.png", "Lights");
	
	/**
	 * Stays null when loading threw. Every accessor below checks it before use instead of assuming
	 * a loaded image.
	 */
	private ImageIcon icon;
	private String id;
	private String path;
	private String desc;
	
	/**
	 * Any failure to load the image is reported but not rethrown, so construction always finishes.
	 * The instance is registered with its id, path and description set either way.
	 */
	public CIcon(String id, String path, String desc){
		try{
			// The leading slash makes getResource resolve the path from the classpath root rather
			// than relative to this class's package.
			icon = new ImageIcon(getClass().getResource(path));
		}
		catch(Exception e){
			// The icon field stays null, and toString then reports valid:false.
			Common.error("Icon Not Found (" + path + ")");
		}
		
		this.id = id;
		this.path = path;
		this.desc = desc;		
		
		// Registration happens whether or not the image loaded, so a lookup can return an instance
		// whose getImage is null.
		icons.add(this);
	}
	
	/**
	 * Scans the registry in creation order and returns the first exact, case-sensitive id match.
	 * For example, "ctrl.play" returns CTRL_PLAY, while "Ctrl.Play" or an unknown id logs a
	 * message and returns FILE_BLANK. A null argument matches nothing, because equals(null) is
	 * false, so it also falls back.
	 */
	public static CIcon getIconById(String id){
		for(CIcon icon : icons){
			if(icon.getId().equals(id)) return icon;
		}
		Common.msg("Could not find icon..." + id);
		return CIcon.FILE_BLANK;
	}
	
	public String toString(){
		// The valid flag shows whether the image resource loaded, which helps when checking a path
		// that failed.
		return "Icon-Resource["+ id+" | '"+ path+ "' | " + desc + " | valid:"+ (icon != null) + "]";
	}
	
	public ImageIcon getIcon(){
		// Returns a new empty ImageIcon rather than null, so callers of this method never receive
		// null. A failed icon produces a fresh empty object on each call.
		if(icon != null) return icon;
		else return new ImageIcon();
	}
	
	public Image getImage(){
		// Unlike getIcon, this passes null through when the image failed to load, so callers must
		// check the result.
		if(icon != null) return icon.getImage();
		else return null;
	}
	
	public String getId(){
		return id;
	}
	
	public String getPath(){
		return path;
	}
	
	public String getDescription(){
		return desc;
	}
	
	public Dimension getSize(){
		// A missing image reports 0x0. A new Dimension is built on each call, so callers may
		// change it without affecting the icon.
		if(icon != null) return new Dimension(icon.getIconWidth(), icon.getIconHeight());
		else return new Dimension(0,0);
	}
	
	public int getWidth(){
		// Each call builds a full Dimension through getSize just to read one side.
		return getSize().width;
	}
	
	public int getHeight(){
		return getSize().height;
	}
	
}
