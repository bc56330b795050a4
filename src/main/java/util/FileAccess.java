package util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * FileAccess A simple class to grant access to read/write files
 */
public class FileAccess {
    /**
     * One read and one write stream are kept and reused while the same File object is passed
     * again. A different object, even for the same path, closes the old stream and opens a new
     * one.
     */
    private static File readPath, writePath;
    private static FileInputStream istream;
    private static FileOutputStream ostream;

    public static byte[] read(File path) {
        return read(path, 0, path.length());
    }

    /**
     * Failures are swallowed, and the buffer keeps zeros where nothing was read.
     */
    public static byte[] read(File path, long offset, long size) {
        byte[] cache = new byte[(int) size];
        try {
            if (path != readPath) {
                if (istream != null) istream.close();
                istream = new FileInputStream(path);
                readPath = path;
            }
            istream.getChannel().position(offset);
            istream.read(cache);
        } catch (Exception e) {
        }
        return cache;
    }

    public static void endWrite() {
        try {
            ostream.close();
            writePath = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void write(String path, byte[] data) {
        write(new File(path), data);
    }

    public static void write(File path, byte[] data) {
        write(path, -1, data);
    }

    /**
     * A new stream truncates the file. An offset of -1 writes at the current position, after the
     * previous write.
     */
    public static void write(File path, long offset, byte[] data) {
        try {
            if (path != writePath) {
                if (ostream != null) ostream.close();
                ostream = new FileOutputStream(path);
                writePath = path;
            }
            if (offset >= 0)
                ostream.getChannel().position(offset);
            ostream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
