/*
 * Reads a 4-byte compression header, either at the start of the data or after a 4-byte "LZ77" tag,
 * and expands the bytes that follow with an LZ77 or run-length decoder. check parses the header
 * and records where the payload begins; extract then picks the decoder by type, and each decoder
 * fills an output array of exactly the header's size. Types it does not decode come back as the
 * input array unchanged.
 */
package util;

/*
 * This class provides decompression methods
 */
public class Compression {
    public final static int NONE = 0x00;
    public final static int LZ77 = 0x64;
    public final static int HUFFMAN = 0x65;
    public final static int RLUNCOMP = 0x66;

    /**
     * comp holds one of the type constants, size is the decompressed byte count, reserved is the
     * header's low nibble and startOffset is where the compressed stream begins.
     */
    private int comp, startOffset, size, reserved;

    public Compression() {

    }

    public Compression(int type){
        // Header layout: bits 0 to 3 reserved, bits 4 to 7 type, bits 8 to 31 size; 0x00100010
        // gives type 1, LZ77, and size 0x1000 = 4096.
        this(type, (type >> 8) & 0xFFFFFF);
    }

    public Compression(int type, int size) {
        reserved = type & 0xF;
        this.size = size;

        int t = (type >> 4) & 0xF;

        switch(t) {
            case 1:
                comp = LZ77;
                break;
            case 2:
                comp = HUFFMAN;
                break;
            case 3:
                comp = RLUNCOMP;
                break;
            default:
                comp = NONE;
                break;
        }
        // A zero or negative size marks the data as uncompressed whatever the type nibble says.
        if(size <= 0) {
            comp = NONE;
        }
    }

    public int getType() {
        return comp;
    }

    public int getSize() {
        return size;
    }

    public int getReserved() {
        return reserved;
    }

    public String getName() {
        return getName(comp);
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    public boolean isCompressed() {
        return comp != NONE;
    }

    public static String getName(int c) {
        switch(c) {
            case NONE:
                return "None";
            case LZ77:
                return "LZ77";
            case HUFFMAN:
                return "Huffman";
            case RLUNCOMP:
                return "RLUncomp";
            default:
                return "Unknown";
        }
    }

    public static Compression check(byte[] data) {
        Compression c = new Compression();

        // An "LZ77" tag pushes the header to offset 4 and the stream to offset 8; otherwise the
        // header is the first four bytes.
        if(Common.getString(data,0,4).equals("LZ77")) {
            c = new Compression(Common.getInt(data,4,4));
            c.setStartOffset(8);
        }else{
            c = new Compression(Common.getInt(data,0,4));
            c.setStartOffset(4);
        }
        return c;
    }

    public static byte[] extract(Compression c,byte[] data) {
        // HUFFMAN and NONE fall to the default and return the same array, not a copy.
        switch (c.getType()) {
            case LZ77:
                return lz77(c, data);
            case RLUNCOMP:
                return rlu(c, data);
            default:
                return data;
        }
    }

    private static byte[] lz77(Compression comp,byte[] data) {
        int readOffset = comp.getStartOffset();
        int saveOffset = 0;
        // Output is sized from the header, so a stream that expands past it throws, prints an
        // error and leaves the partly filled buffer to be returned.
        byte[] decomp = new byte[comp.getSize()];
        int i = 0;
        int flag = 0;
        int first;
        int second;

        while (readOffset < data.length) {
            try {
                // One flag byte precedes every eight tokens; its bits are tested from the highest
                // down, 1 for a back-reference and 0 for a literal byte.
                if (i == 0) {
                    flag = data[readOffset] & 0xFF;
                    readOffset++;
                }
                if ((flag & 0x80) != 0) {
                    // Two bytes b0 b1 read little-endian: length is b0's high nibble plus 3,
                    // distance is (b0's low nibble << 8 | b1) plus 1; for 0x30 0x05 that copies 6
                    // bytes starting 6 bytes back.
                    int word = Common.getInt(data, readOffset, 2);
                    first = (word >> 8) & 0xFF;
                    second = (word >> 4) & 0xF;
                    int third = word & 0xF;

                    int disp = first | third << 8;
                    int len = second + 3;

                    // extended length encoding selected by the indicator nibble
                    if(comp.getReserved() == 1) {
                        int indicator = (word >> 4) & 0xF;

                        switch(indicator) {
                            case 0:
                                // Length is (b0 low nibble << 4 | b1 high nibble) + 17 and
                                // distance is b1 low nibble << 8 | b2; the extra increment plus
                                // the later += 2 skips all three bytes.
                                word = Common.getInt(data,readOffset,3);
                                readOffset++;
                                first = word & 0xF;
                                second = (word >> 12) & 0xF;
                                len = first << 4 | second;
                                first = (word >> 8) & 0xF;
                                third = (word >> 16) & 0xFF;
                                disp = first << 8 | third;
                                len += 17;
                                break;

                            case 1:
                                // Length is (b0 low nibble << 12 | b1 << 4 | b2 high nibble) + 273
                                // and distance is b2 low nibble << 8 | b3; += 2 plus the later +=
                                // 2 skips four bytes.
                                word = Common.getInt(data,readOffset,4);
                                readOffset += 2;
                                first = word & 0xF;
                                second = (word >> 8) & 0xFF;
                                len = first << 12 | second << 4;
                                first = (word >> 20) & 0xF;
                                len |= first;
                                first = (word >> 16) & 0xF;
                                third = (word >> 24) & 0xFF;
                                disp = first << 8 | third;
                                len += 273;
                                break;
                            default:
                                len = second + 1;
                                break;
                        }
                    }

                    int k = saveOffset - disp - 1;
                    readOffset += 2;

                    // Copying one byte at a time lets a reference overlap its own output, so a
                    // distance of 1 repeats the last byte len times.
                    for (int j = 0; j < len; j++) {
                        decomp[saveOffset + j] = decomp[k];
                        k++;
                    }
                    saveOffset += len;
                } else {
                    decomp[saveOffset] = data[readOffset];
                    readOffset++;
                    saveOffset++;
                }
                // Shifting moves the next token's bit to the top, and i counts tokens so a new
                // flag byte is read after every eighth.
                flag <<= 1;
                i = (i + 1) % 8;
            } catch (Exception e) {
                Common.error("LZ77 Compression: " + e);
                break;
            }

        }
        return decomp;
    }

    private static byte[] rlu(Compression comp, byte[] data) {
        int readOffset = comp.getStartOffset();
        int saveOffset = 0;
        byte[] decomp = new byte[comp.getSize()];

        while (readOffset < data.length) {
            try {
                // The low 7 bits give a count: with the high bit set, the next single byte repeats
                // count+3 times (3 to 130); without it, the next count+1 bytes (1 to 128) are
                // copied as they are.
                int flag = data[readOffset++] & 0xFF;
                int len = flag & 0x7f;

                if ((flag & 0x80) != 0) {
                    len += 3;

                    for (int i = 0; i < len; i++) {
                        // Only one source byte is read for the whole run, so readOffset advances
                        // once after the loop; 0x82 0x41 writes five 0x41 bytes.
                        decomp[saveOffset++] = data[readOffset];
                    }
                    readOffset++;
                } else {
                    len++;

                    for (int i = 0; i < len; i++) {
                        decomp[saveOffset++] = data[readOffset++];
                    }
                }
            } catch (Exception e) {
                Common.error("RLUncomp Compression: " + e);
                break;
            }
        }
        return decomp;
    }
}
