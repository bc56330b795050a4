/*
 * Keeps the program's registry of open formats and turns a path into an opened format shown in a
 * desktop frame. A path passes through the add overloads down to a DPath. getFormat picks a format
 * class from the path's plugin id, the format is opened and cached by type, and add(DFormat,
 * boolean) either reports a duplicate or creates the frame for the format's type and registers
 * both. The registry and the per-type cache are separate: remove only drops a format from the
 * registry, so getSelectedFormat can still return a removed format through the cache and open its
 * path again.
 */
package ctool;

import java.io.File;
import java.util.ArrayList;

import util.Common;
import util.Plugin;
import util.gui.frames.CAnimFrame;
import util.gui.frames.CArchiveFrame;
import util.gui.frames.CCellFrame;
import util.gui.frames.CFrame;
import util.gui.frames.CHexFrame;
import util.gui.frames.CImageFrame;
import util.gui.frames.CMapAnimFrame;
import util.gui.frames.CMapCellFrame;
import util.gui.frames.CMapFrame;
import util.gui.frames.CModelFrame;
import util.gui.frames.CPaletteFrame;
import util.gui.frames.CTileFrame;
import util.struct.DFormat;
import util.struct.DHex;
import util.struct.DPalette;
import util.struct.DPath;
import util.struct.formats.AdobeClut;
import util.struct.formats.AutoDesk3DS;
import util.struct.formats.CyberConnect2Batch;
import util.struct.formats.Nitro3DNsbmd;
import util.struct.formats.Nitro3DNsbtx;
import util.struct.formats.NitroNanr;
import util.struct.formats.NitroNarc;
import util.struct.formats.NitroNcer;
import util.struct.formats.NitroNcgr;
import util.struct.formats.NitroNclr;
import util.struct.formats.NitroNmar;
import util.struct.formats.NitroNmcr;
import util.struct.formats.NitroNscr;
import util.struct.formats.NitroRom;
import util.struct.formats.RiffPalette;
import util.struct.formats.UsentiClrx;

/**
 * Static registry of open formats, plus a cache holding the most recently opened format of each
 * type.
 */
public class Loader {
	
	private static ArrayList<DFormat> formats = new ArrayList<DFormat>();
	
	private static DPalette defaultPalette = new DPalette();
	
	public static ArrayList<DFormat> getFormats() {return formats;}

	public static ArrayList<DFormat> getFormats(int type) {
		ArrayList<DFormat> results = new ArrayList<DFormat>();
		// palette lists always offer the default palette first
		if (type == DFormat.PALETTE) results.add(defaultPalette);
		// Entries keep their opening order, so with two palettes open PALETTE yields the default
		// palette, then the first, then the second, and the newest is last.
		for (DFormat format : formats) if (format.getType() == type) results.add(format);
		return results;
	}
	
	/**
	 * With nothing selected and a cached format of this type, its path is added again without
	 * selecting a frame, and the cached format is returned. A repeat add is only reported.
	 * Otherwise a selection missing from this type's list is dropped and the last entry is used.
	 * For PALETTE with no palettes open, the list holds only the default palette, so that is
	 * returned. The result is null only when the list is empty.
	 */
	public static DFormat getSelectedFormat(int type, DFormat selected) {
		DFormat cacheFormat = getCache(type);
		if (cacheFormat != null && selected == null) { 
			add(cacheFormat.getPath(),false);
			return cacheFormat;
		}
		
		ArrayList<DFormat> items = getFormats(type);
		if (!items.contains(selected)) selected = null;
		// Example: for TILE with T1 and T2 listed in that order, a stale selection or one of
		// another type is dropped and T2 is returned.
		if (selected == null && items.size() > 0) selected = items.get(items.size()-1);
		return selected;
	}
	
	public static void add(String file) {add(file,true);}
	public static void add(String file, boolean selected) {add(new File(file),selected);}
	public static void add(File file) {add(file,true);}
	public static void add(File file, boolean selected) {add(new DPath(file),selected);}
	public static void add(DPath path) {add(path,true);}
	public static void add(DPath path, boolean selected) {
		// The format is opened and cached before the duplicate check below. Opening a path that is
		// already open still calls open(), and when its DPath is a different object this new
		// instance becomes the cached one for its type.
		DFormat format = getFormat(path,path.getPlugin());
		format.open();
		// Only opened formats are cached, and NONE formats never are.
		if (format.getType() != DFormat.NONE) setCache(format);
		add(format,selected);
	}
	
	public static void add(DFormat format, boolean selected) {
		boolean opened = false;
		for (DFormat f : formats) {
			// Duplicates match on path name and type together, so one file can be open once as hex
			// and once as a palette. Every matching entry is reported, and when selected is true
			// its frame is selected.
			if (format.getPath().getPathName().equals(f.getPath().getPathName()) && format.getType() == f.getType()) {
				Common.msg(format.getPath()+" already opened!");
				opened = true;
				if (selected) Main.getWindow().getDesktop().getFrameBox().setSelectedByFormat(f);
			}
		}
		if (!opened) {
			CFrame frame = null;
			// Any type without a dedicated frame, NONE included, falls to a hex frame.
			switch (format.getType()) {
				case DFormat.ARCHIVE: frame = new CArchiveFrame(format); break;
				case DFormat.PALETTE: frame = new CPaletteFrame(format); break;
				case DFormat.TILE: frame = new CTileFrame(format); break;
				case DFormat.CELL: frame = new CCellFrame(format); break;
				case DFormat.ANIM: frame = new CAnimFrame(format); break;
				case DFormat.MAP: frame = new CMapFrame(format); break;
				case DFormat.MAP_CELL: frame = new CMapCellFrame(format); break;
				case DFormat.MAP_ANIM: frame = new CMapAnimFrame(format); break;
				case DFormat.IMAGE: frame = new CImageFrame(format); break;
				case DFormat.MODEL: frame = new CModelFrame(format); break;
				default: frame = new CHexFrame(format);
			}
			if (frame != null) {
				formats.add(format);
				Main.getWindow().getDesktop().addFrame(frame,selected);
			}
		}
	}
	
	
	public static void remove(DFormat format) {
		getFormats().remove(format);
	}
	
	public static DFormat getFormat(DPath path) {return getFormat(path,path.getPlugin());}
	public static DFormat getFormat(DPath path, Plugin plugin) {
		// Starts as a hex view, and each matching id replaces it. The ids are distinct, so at most
		// one branch applies, and an id not listed here leaves the DHex.
		DFormat format = Loader.getHex(path);
		String id = plugin.getId();
		if (id.equals("adobe-clut"))
			format = new AdobeClut(path);
		if (id.equals("riff-pal"))
			format = new RiffPalette(path);
		if (id.equals("usenti-pal"))
			format = new UsentiClrx(path);
		if (id.equals("autodesk-3ds"))
			format = new AutoDesk3DS(path);
		if (id.equals("rom-nds"))
			format = new NitroRom(path);
		if (id.equals("nitro-nclr"))
			format = new NitroNclr(path);
		if (id.equals("nitro-ncgr"))
			format = new NitroNcgr(path);
		if (id.equals("nitro-ncer"))
			format = new NitroNcer(path);
		if (id.equals("nitro-nanr"))
			format = new NitroNanr(path);
		if (id.equals("nitro-nscr"))
			format = new NitroNscr(path);
		if (id.equals("nitro-nmcr"))
			format = new NitroNmcr(path);
		if (id.equals("nitro-nmar"))
			format = new NitroNmar(path);
		if (id.equals("nitro-narc"))
			format = new NitroNarc(path);
		if (id.equals("nitro3d-btx0"))
			format = new Nitro3DNsbtx(path);
		if (id.equals("nitro3d-bmd0"))
			format = new Nitro3DNsbmd(path);
		if (id.equals("cc2-ccb"))
			format = new CyberConnect2Batch(path);
		return format;
	}
	
	public static DFormat getHex(DPath path) {return new DHex(path);}
	
	private static ArrayList<DFormat> cache = new ArrayList<DFormat>();
	/**
	 * Holds at most one format per type. A new format replaces the entry for its type only when
	 * its DPath is a different object. Because the check is by reference, a new DPath for the same
	 * file still replaces the entry. A format built on the cached DPath itself, as
	 * getSelectedFormat produces, leaves the older entry in place.
	 */
	public static void setCache(DFormat format) {
		for (int i = 0; i < cache.size(); i++) {
			DFormat cacheFormat = cache.get(i);
			if (cacheFormat.getType() == format.getType()) {
				if (cacheFormat.getPath() != format.getPath()) cache.set(i,format);
				return;
			}
		}
		cache.add(format);
	}
	/**
	 * Returns null when no format of this type was cached through add(DPath). Nothing here ever
	 * removes an entry.
	 */
	public static DFormat getCache(int type) {
		for (DFormat format : cache) if (format.getType() == type) return format;
		return null;
	}
	
}
