/*
 * Keeps a fixed, ordered list of known file types and picks one for each file. scan reads the
 * first 16 bytes of a DPath and also tries Compression on them. It then tests each registered
 * Plugin either by its byte stamp (MAGIC) or by its file extension (NONE). The first match is
 * stored on the path together with any compression it needed. Without a match, the path gets an
 * unnamed Plugin whose stamp is built from up to four leading letters or digits. The static list
 * is built once when the class loads and is shared by every caller.
 */
package util;

import java.util.ArrayList;

import util.struct.DFile;
import util.struct.DFormat;
import util.struct.DPath;

public class Plugin {
	/**
	 * Match modes for a plugin: NONE matches by file extension, MAGIC by leading bytes.
	 */
	public static final int NONE = 0;
	public static final int MAGIC = 1;
	
	/**
	 * Built by initPlugins when the class loads; the order of this list decides which plugin wins
	 * in scan.
	 */
	private static ArrayList<Plugin> plugins = initPlugins();
	
	private String id;
	private int type;
	private String stamp;
	private String name;
	private String mime;

	private int format;
	private int byteOrder;
	/**
	 * Extensions keep their leading dot, such as ".psd", because scan compares them with "." plus
	 * the file's extension.
	 */
	private String[] ext;
	private CIcon icon;
	
	/**
	 * Placeholder for files that no registered plugin matched; ext, mime and format stay unset.
	 */
	public Plugin() {
		id = "";
		type = NONE;
		icon = CIcon.FILE_BLANK;
		name = "Unknown";
		stamp = "";
	}
	
	public Plugin(String stamp) {
		this();
		this.stamp = stamp;
	}
	
	public Plugin(String id, int type, String stamp, String name, String mime, int format, int byteOrder, String ext, String icon) {
		this.id = id;
		this.type = type;
		this.stamp = stamp;
		this.name = name;
		this.mime = mime;
		this.format = format;
		this.byteOrder = byteOrder;
		// A comma list such as ".3ds,.max" becomes two entries.
		this.ext = Common.split(ext, ",");
		this.icon = CIcon.getIconById(icon);
	}
	
	public String getId() { return id; }
	public String getName() { return name;}
	public int getType() { return type; }
	public int getFormat() { return format; }
	public String getStamp() { return stamp; }
	/**
	 * Gives the stamp as hex digit pairs, two per byte. A stamp written as "0x43434220" is used as
	 * it is after the prefix; any other stamp, such as "NARC", is hex-encoded from its bytes.
	 */
	public String getStampCode() {
		if (stamp.startsWith("0x"))
			return stamp.substring(2);
		return Common.getHex(stamp.getBytes());
	}
	public String[] getExtensions() { return ext; }
	public CIcon getIcon() { return icon; }
	
	/**
	 * Collects, in list order, the plugins whose format equals the given DFormat value; the result
	 * is an empty list when none does.
	 */
	public static ArrayList<Plugin> get(int format) {
		ArrayList<Plugin> results = new ArrayList<>();
		
		for (Plugin plugin : plugins)
			if (plugin.getFormat() == format)
				results.add(plugin);
		
		return results;
	}
	
	/**
	 * Returns the shared list itself, so changes made to it also change what scan tests.
	 */
	public static ArrayList<Plugin> getPlugins() { return plugins; }
	
	public static void scan(DPath path) {
		ArrayList<Match> matches = new ArrayList<>();
		// Only the first 16 bytes are examined, so a stamp can be at most 16 bytes long;
		// "RIFF****PAL data" uses all 16.
		byte[] data = path.read(0, 16);
		
		Compression comp = Compression.check(data);
		// decomp is the same header after the detected compression is undone, which lets a
		// compressed file still match a plugin's stamp.
		byte[] decomp = Compression.extract(comp, data);
		
		for (Plugin plugin : plugins) {
			switch (plugin.getType()) {
			case MAGIC:
				String stamp = plugin.getStampCode();
				
				// Each buffer gives only as many bytes as the stamp has, so both hex strings line
				// up pair by pair with the stamp.
				String magic = Common.getHex(data, 0,stamp.length()/2);
				String dmagic = Common.getHex(decomp, 0, stamp.length()/2);
				
				boolean isMagic = true;
				boolean isDMagic = true;
				
				for (int i = 0; i < stamp.length()/2; i++) {
					String byteStamp = stamp.substring(i*2, i*2 + 2);
					String byteMagic = magic.substring(i*2, i*2 + 2);
					String byteDMagic = dmagic.substring(i*2, i*2 + 2);
					
					// "2A" ('*') acts as a wildcard byte in the stamp
					if (!byteStamp.equals("2A")) {
						if (!byteStamp.equals(byteMagic))
							isMagic = false;
						if (!byteStamp.equals(byteDMagic))
							isDMagic = false;
					}
				}
				
				// A match on the raw bytes needs no compression, so null is stored; a match found
				// only after decompression keeps comp so the file is read through it.
				if (isMagic)
					matches.add(new Match(plugin, null));
				else if (isDMagic)
					matches.add(new Match(plugin, comp));
				break;
			case NONE:
				// Extension plugins carry comp whatever it holds; the null and isCompressed check
				// below keeps only a real compression.
				for (String ext : plugin.getExtensions())
					if (ext.equals("." + path.getFile().getExtension()))
						matches.add(new Match(plugin, comp));
				break;
			}
		}
		
		// The first match in list order wins; any extra matches are reported but do not change the
		// choice.
		if (matches.size() > 0) {
			Match match = matches.get(0);
			
			path.setPlugin(match.getPlugin());
			comp = match.getCompression();
			if (comp != null && comp.isCompressed())
				path.getFile().setCompression(comp);
			
			if (matches.size() > 1)
				Common.error("More than one match!!");
		}
		else if (comp.isCompressed()) {
			path.getFile().setCompression(comp);
			path.setPlugin(new Plugin(getMagic(decomp)));
		}
		else {
			path.setPlugin(new Plugin(getMagic(data)));
		}
	}
	
	/**
	 * Builds a short label from the first four bytes: letters and digits are kept, anything else
	 * becomes a dot, and the label is cut at the first dot. Bytes "RG", 0x00, "X" give "RG.X" and
	 * then "RG"; a one-character result such as "A" is turned into an empty label.
	 */
	private static String getMagic(byte[] data) {
		String magic = "";
		
		for (int i = 0; i < 4 && i < data.length; i++) {
			byte value = data[i];

			boolean num = value >= '0' && value <= '9';
			boolean upper =  value >= 'A' && value <= 'Z';
			boolean lower = value >= 'a' && value <= 'z';
			
			if (num || upper || lower) 	magic += Common.getString(value);
			else						magic += ".";
		}
		
		if (magic.contains("."))
			magic = magic.substring(0, magic.indexOf("."));
		
		if (magic.length() == 1)
			magic = "";
		
		return magic;
	}
	
	/**
	 * Pairs a matched plugin with the compression needed to read the file, or with null when none
	 * is needed.
	 */
	private static class Match {
		private Plugin plugin;
		private Compression comp;
		
		public Match(Plugin plugin, Compression comp) {
			this.plugin = plugin;
			this.comp = comp;
		}
		
		public Plugin getPlugin() { return plugin; }
		public Compression getCompression() { return comp; }
	}
	
	private static void add(String id, int type, String stamp, String name, String mime, int format, int byteOrder, String ext, String icon) {
		plugins.add(new Plugin(id, type, stamp, name, mime, format, byteOrder, ext, icon));
	}
	
	private static ArrayList<Plugin> initPlugins() {
		// The field is set here, before add runs, because the static initializer has not yet
		// assigned it; the same list is then returned to that initializer.
		plugins = new ArrayList<>();
		
		/* ADOBE */
		Plugin.add("adobe-photoshop", Plugin.MAGIC, "8BPS", "Adobe Photoshop Image", "psd", DFormat.IMAGE, DFile.ENDIAN_BIG, ".psd", "file.image");
		// Extension-only plugins have an empty stamp, and scan never compares it.
		Plugin.add("adobe-clut", Plugin.NONE, "", "Adobe Color Table", "act", DFormat.PALETTE, DFile.ENDIAN_LITTLE, ".act,.raw", "file.palette");
		
		/* WINDOWS */
		Plugin.add("riff-pal", Plugin.MAGIC, "RIFF****PAL data", "Microsoft Palette", "riff/pal", DFormat.PALETTE, DFile.ENDIAN_LITTLE, ".pal", "file.palette");		
		
		/* AUTODESK */
		Plugin.add("autodesk-3ds", Plugin.MAGIC, "MM", "3DS Model", "model/3ds", DFormat.MODEL, DFile.ENDIAN_LITTLE, ".3ds,.max", "file.model");
		
		/* USENTI */
		Plugin.add("usenti-pal", Plugin.MAGIC, "CLRX", "Usenti Palette", "usenti/clrx", DFormat.PALETTE, DFile.ENDIAN_LITTLE, ".pal", "file.palette");
		
		/* NINTENDO */
		Plugin.add("rom-nds", Plugin.NONE, "", "Nintendo DS Rom", "rom/nds", DFormat.ARCHIVE, DFile.ENDIAN_LITTLE, ".nds", "file.tv");
		Plugin.add("nitro-nclr", Plugin.MAGIC, "RLCN", "Nitro Color Resource", "nds/nclr", DFormat.PALETTE, DFile.ENDIAN_LITTLE, ".nclr", "file.palette");
		Plugin.add("nitro-ncgr", Plugin.MAGIC, "RGCN", "Nitro Graphic Resource", "nds/ncgr", DFormat.TILE, DFile.ENDIAN_LITTLE, ".ncgr", "file.image");
		Plugin.add("nitro-ncer", Plugin.MAGIC, "RECN", "Nitro Cell Resource", "nds/ncer", DFormat.CELL, DFile.ENDIAN_LITTLE, ".ncer", "file.cell");
		Plugin.add("nitro-nanr", Plugin.MAGIC, "RNAN", "Nitro Animation Resource", "nds/nanr", DFormat.ANIM, DFile.ENDIAN_LITTLE, ".nanr", "file.image-anim");
		Plugin.add("nitro-nscr", Plugin.MAGIC, "RCSN", "Nitro Screen Resource", "nds/nscr", DFormat.MAP, DFile.ENDIAN_LITTLE, ".nscr", "file.map");
		Plugin.add("nitro-narc", Plugin.MAGIC, "NARC", "Nitro Archive", "nds/narc", DFormat.ARCHIVE, DFile.ENDIAN_LITTLE, ".narc", "file.archive");
		Plugin.add("nitro-nmcr", Plugin.MAGIC, "RCMN", "Nitro Mapped Cell Resource", "nds/nmcr", DFormat.MAP_CELL, DFile.ENDIAN_LITTLE, ".nmcr", "file.cell");
		Plugin.add("nitro-nmar", Plugin.MAGIC, "RAMN", "Nitro Mapped Animation Resource", "nds/nmar", DFormat.MAP_CELL, DFile.ENDIAN_LITTLE, ".nmar", "file.image-anim");
		Plugin.add("nitro3d-btx0", Plugin.MAGIC, "BTX0", "Nitro Texture", "nds/btx0", DFormat.TEXTURE, DFile.ENDIAN_LITTLE, ".nsbtx", "file.texture");
		Plugin.add("nitro3d-bmd0", Plugin.MAGIC, "BMD0", "Nitro Model", "nds/bmd0", DFormat.MODEL, DFile.ENDIAN_LITTLE, ".nsbmd", "file.model");
		
		/* CYBERCONNECT2 */
		Plugin.add("cc2-ccb", Plugin.MAGIC, "0x43434220", "CyberConnect2 Batch", "nds/ccb", DFormat.ARCHIVE, DFile.ENDIAN_LITTLE, ".ccb", "file.archive-custom");
	
		return plugins;
	}
}
