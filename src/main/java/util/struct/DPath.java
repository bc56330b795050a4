package util.struct;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import util.Common;
import util.Compression;
import util.FileAccess;
import util.Plugin;
import util.gui.panels.CTableModel;

/**
 * A chain of nodes from the on-disk source down to a nested entry. Node 0 stands for the source
 * file itself, and the last node is the target.
 */
public class DPath {

    private File source;
    private ArrayList<DFile> path = new ArrayList<>();
    private Plugin plugin = new Plugin();

    private CTableModel model;
    private boolean checked = false;

    private byte[] cacheData;
    /** Whether cacheData holds the target decompressed. */
    private boolean cacheUnpacked;

    //Constructor(s)
    public DPath(String file) {
        this(new File(file));
    }

    public DPath(File file) {
        source = file;

        //Construct the File & Folder References
        if (source.isDirectory()) {
            // A directory gets a FOLDER node with size 0, so check skips the plugin scan.
            path.add(new DFile(source.getName()));
        } else {
            // Offset 0 and the size on disk.
            path.add(new DFile(source.getName(), source.length()));
        }

        check();
    }

    public DPath(DPath parent, DFile file) {
        // Shares the parent's node objects, so a change to a node is seen through both paths. No
        // check runs here, so the model stays null until check().
        source = parent.getSource();

        //Copy File Path and Add the New Node on
        Object[] nodes = parent.getPath().toArray();
        for (Object node : nodes) {
            path.add((DFile) node);
        }
        path.add(file);
    }

    public DPath(File source, DFile[] nodes) {
        this.source = source;

        for (DFile node : nodes) {
            path.add(node);
        }
    }
    
    public DPath(DPath parent) {
        this.source = parent.getSource();

        //Copy File Path and Add the New Node on
        for (DFile file : parent.getPath()) {
            path.add(file);
        }
        // The node has offset and size 0 and uses the parent's name without its extension. The
        // model is built, but no plugin scan runs.
        path.add(new DFile(parent.getFile().getName() + " (Internal)", DFile.INTERNAL));
        
        checkModel();
    }

    //Check & Model
    public void check() {

        //Scan DFile, Don't scan DFolder
        if (getFile().isFile()) {
            // Folders are not scanned but still get a model, and checked becomes true either way.
            Plugin.scan(this);
        }

        checkModel();
        checked = true;
    }

    public boolean isChecked() {
        return checked;
    }

    private void checkModel() {
        model = new CTableModel("File Information");
        model.setEnabled(false);

        //Shared Properties (Uneditable)
        model.addRow("Filename", getFile().getName(), false);
        model.addRow("Type", getPlugin().getName(), false);
        model.addRow("Offset", "0x" + Common.getHex(getFile().getOffset(), 2), false);
        // Shows the decompressed size for compressed files.
        model.addRow("Size", Common.calSize(getFile().getFullSize()), false);
        model.addRow("Compression", getFile().getCompressionInfo(), false);
        model.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Common.msg("DPath Property -> " + evt.getPropertyName() + ": " + evt.getOldValue() + " > " + evt.getNewValue());
            }
        });
    }

    public CTableModel getModel() {
        return model;
    }

    @Override
    public String toString() {
        return getPathName();
    }

    //Get Path/File(s)
    public File getSource() {
        return source;
    }

    public ArrayList<DFile> getPath() {
        return path;
    }

    public DPath getParent() {
        if (path.size() > 1) {
            Object[] nodes = path.subList(0, path.size() - 2).toArray();

            if (nodes instanceof DFile[]) {
                return new DPath(source, (DFile[]) nodes);
            }
        }

        return null;
    }

    public String getPathName() {
        String name = source.getPath();
        // Starts at node 1 because node 0's name is already in the source path: source "a.bin"
        // with node "x.dat" gives "a.bin\x.dat".
        for (int i = 1; i < path.size(); i++) {
            name += "\\" + path.get(i).getFullName();
        }
        return name;
    }

    public String getParentName() {
        DPath parent = getParent();
        if (parent != null) {
            return parent.getPathName();
        }
        // With no parent path, the directory containing source is returned.
        return source.getParent();
    }

    public DFile getFile() {
        return path.get(path.size() - 1);
    }

    //Get Plugin
    public Plugin getPlugin() {
        return plugin;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    //Read/Write/Empty/Decompress
    public byte[] read() {
        return read(true);
    }

    public byte[] read(boolean decomp) {
        if (decomp) {
            // Decompressing reads up to the full size; raw reads use the stored size.
            return read(0, getFile().getFullSize(), decomp);
        }
        
        return read(0, getFile().getSize(), decomp);
    }
    
    public byte[] read(long offset, long size) {
        return read(offset, size, true);
    }

    public byte[] read(long offset, long size, boolean decomp) {
        byte[] data = null;
        int pos = 0;
        int jump = 0;
        long fullSize = 0;
        // The cache serves only reads that want the target in the form it was cached in.
        boolean unpacked = decomp && getFile().isCompressed();
        byte[] cache = (cacheUnpacked == unpacked) ? cacheData : null;

        //Check to see if theres a nested compressed file
        if (cache == null) {
            
            // File node offsets add up in jump, and folder nodes add nothing. Offsets 0, 0x100 and
            // 0x10 give a jump of 0x110 from the start of source.
            for (; pos < path.size(); pos++) {
                DFile node = path.get(pos);

                //File, Get Offset
                if (node.isFile()) {
                    jump += node.getOffset();
                    fullSize = node.getSize();

                    //Decompress the file if we're parsing a nested file OR if we're reading the target file and it needs to be decompressed if requested
                    boolean parentComp = node.isCompressed() && pos < path.size() - 1;
                    boolean targetComp = node.isCompressed() && pos == path.size() - 1 && decomp;

                    if (parentComp || targetComp) {

                        //Decompress the file since we have to still seek into it
                        if (data == null) {
                            // The first compressed node is read from disk at the summed offset.
                            // Deeper ones are cut from the buffer already decompressed.
                            data = Compression.extract(node.getCompression(), FileAccess.read(source, jump, fullSize));
                        } else {
                            data = Compression.extract(node.getCompression(), Common.getBytes(data, jump, (int) fullSize));
                        }

                        //Full Size:
                        //  No compression       = Original
                        //  With Compression     = Decompressed?

                        //Jump:
                        //  No Compression       = Original + File Offset
                        //  With Compression     = File Offset
                        fullSize = node.getFullSize();

                        jump = 0;
                    }
                }
            }
        } else {
            fullSize = cache.length;
        }

        //Ensure we're not reading too much data.
        if ((offset + size > fullSize && fullSize > 0) || (size == 0 && fullSize > 0)) {
            size = fullSize - offset;
        }

        if (data != null) {
            // Keeps the target's whole bytes, unpacked or not as this read asked, so later reads
            // in the same form slice this cache and skip the walk.
            cacheData = Common.getBytes(data, jump, (int) fullSize);
            cacheUnpacked = unpacked;
            data = Common.getBytes(data, (int) (jump + offset), (int) size);
        } else if (cache != null) {
            // Cached reads are clamped to the cached target's length.
            data = Common.getBytes(cache, (int) offset, (int) size);
        } else {
            // Nothing on the path was decompressed, so the read goes straight to disk at the
            // summed offset.
            data = FileAccess.read(source, jump + offset, size);
        }

        return data;
    }

    public void write(byte[] data) {
        // Writes to the source file, not to the nested entry.
        FileAccess.write(source, data);
    }

    public void empty() {
        Common.error("Empty not Supported");
    }

    public void decomp() {
        if (getFile().isCompressed()) {
            read();

            String exportPath = getSource().getParent() + "\\" + getFile().getName() + "_extract";
            String ext = getFile().getExtension();

            if (ext.length() > 0) {
                exportPath += "." + ext;
            }
        }
    }

}
