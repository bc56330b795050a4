/*
 * Describes one node of a path inside a source file: a name split into base and extension, an
 * offset and size within its parent, a type code, byte order, a reference value and compression
 * settings. DPath chains these nodes, and DArchive uses the type to tell files from folders and
 * the reference to find a subfolder's contents.
 */
package util.struct;

import util.Common;
import util.Compression;

public class DFile {

    /**
     * isFile counts both FILE and INTERNAL as files; only FOLDER is treated as a directory.
     */
    public static final int FOLDER =  0x0;
    public static final int FILE =    0x1;
    public static final int INTERNAL= 0x2;

    /**
     * Byte order defaults to 0, the ENDIAN_LITTLE value.
     */
    public static final int ENDIAN_LITTLE = 0x0;
    public static final int ENDIAN_BIG =   0x1;

    private String name;
    private String ext;
    private long offset;
    private long size;
    private int type;
    private int endian;
    private int ref;
    
    private Compression comp = new Compression();

    //Constructor(s)
    public DFile(String name, long offset, long size) {
        setName(name);
        type = FILE;
        this.offset = offset;
        this.size = size;
    }
    
    public DFile(String name, long size) {
        this(name, 0, size);
    }

    public DFile(String name) {
        // The type keeps its default 0, which is FOLDER, and offset and size stay 0; DPath uses
        // this form for directories.
        setName(name);
    }
    
    public DFile(String name, int type) {
        setName(name);
        this.type = type;
    }
    
    @Override
    public String toString() {
        if (type == FOLDER) {
            return "Folder: " + getFullName() + " | Type: " + getTypeName();
        }
        
        return "File: " + getFullName() + " | Type: " + getTypeName() + " | Size: " + Common.calSize(getSize());
    }

    //Set(s)
    public void setName(String name) {
        this.name = name;

        //Separate [name].[ext]
        ext = "";
        // Splits at the last dot: "a.b.c" gives name "a.b" and extension "c", "readme" keeps an
        // empty extension, and ".bin" gives an empty name.
        if (name.contains(".")) {
            this.name = name.substring(0, name.lastIndexOf("."));
            ext = name.substring(name.lastIndexOf(".") + 1);
        }
    }
    
    public void setExtension(String ext) {
        this.ext = ext;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setByteOrder(int endian) {
        this.endian = endian;
    }

    public void setReference(int ref) {
        this.ref = ref;
    }
    
    public void setCompression(Compression comp) {
        this.comp = comp;
    }

    //Get(s)
    public String getName() {
        return name;
    }

    public String getFullName() {
        String fname = name;

        if (ext.length() > 0) {
            // A name that ended in a dot, such as "data.", loses the dot here because its
            // extension is empty.
            fname += "." + ext;
        }

        return fname;
    }

    public String getExtension() {
        return ext;
    }

    public long getOffset() {
        return offset;
    }

    public long getSize() {
        return size;
    }
    
    public int getType() {
        return type;
    }
    
    public String getTypeName() {
        switch(type) {
            case FOLDER: return "Folder";
            // INTERNAL and FILE nodes both show as "File".
            default: return "File";
        }
    }

    public int getByteOrder() {
        return endian;
    }

    public int getReference() {
        return ref;
    }
    
    public Compression getCompression() {
        return comp;
    }
    
    public long getFullSize() {
        // For a compressed node the size comes from the Compression object, and DPath.read uses it
        // for decompressed reads; otherwise the stored size is returned.
        if (comp.isCompressed()) {
            return comp.getSize();
        }
        
        return size;
    }
    
    public String getCompressionInfo() {
        return comp.getName();
    }

    //Misc
    public boolean isFile() {
        return type != FOLDER;
    }
    
    public boolean isInternal() {
        return type == INTERNAL;
    }
    
    public boolean isFolder() {
        return type == FOLDER;
    }

    public boolean isCompressed() {
        return comp.isCompressed();
    }

}
