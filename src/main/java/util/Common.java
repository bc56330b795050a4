/*
 * Static helpers turn strings and little-endian byte arrays into ints, floats, hex, binary and
 * text, format sizes, times and padded numbers for console output, and grow arrays by copying.
 * Most byte readers go through getBytes, which copies a slice and leaves zeros past the end of the
 * source, so getInt, getHex and getString read short input as zero-padded rather than failing.
 * getInt assembles bytes least significant first, and getSign, getFloat and toIntArray build on
 * it. A nested Vertex holds three float coordinates.
 */
package util;

/**
 * Common is a simple utility class which provides functions for converting
 * data into primitives and providing basic integer/binary/hex operations
 */
public class Common {
    /**
     * A one-character string built from a single zero byte; getString(byte[], int) cuts text at
     * its first occurrence.
     */
    public final static String NULL = new String (new byte []{0});
    /**
     * Fixed-point layouts written as sign.integer.fraction bit counts, the form getFixed parses;
     * "1.3.12" means 1 sign bit, 3 integer bits and 12 fraction bits.
     */
    public final static String FIXED_V10 = "1.0.9",FIXED_V16 = "1.3.12",FIXED_T16 = "1.11.4",FIXED_F32 = "1.19.12";

    public static void msg(Object str) { System.out.println(str); }

    public static void error(Object str) { System.err.println(str); }

    public static String trimName(String s) {
        // Lower-cases and drops every space, so "Big File" and "bigfile" compare equal.
        return s.toLowerCase().replace(" ", "");
    }

    public static String padNum(int i,int digits){
        String s=i+"";
        while(s.length() < digits) s = "0" + s;
        return s;
    }

    /**
     * Accepts decimal or a "0x"-prefixed hex string, and an empty string reads as 0; for example
     * "0x1F" gives 31.
     */
    public static int getInt(String str) {
        if(str.length() == 0) str = "0";
        return (str.startsWith("0x"))? Integer.parseInt(str.substring(2), 16): Integer.parseInt(str);
    }

    public static int getInt(String str,int radix) {
        if(str.length() == 0) str = "0";
        // Strings longer than seven characters keep only their last seven characters before
        // parsing.
        if(str.length() > 6) str = str.substring(str.length()-7);
        return Integer.parseInt(str, radix);
    }

    public static boolean getBoolean(String str) {
        // True when "true" appears anywhere, ignoring case, so "isTrue" also gives true.
        return str.toLowerCase().contains("true");
    }

    public static void line() {
        msg(repeat("-",150));
    }

    public static String repeat(String in,int i){
        String s = "";
        for(int n=0; n < i; n++){
            s += in;
        }
        return s;
    }

    public static String []split(String str,String exp){
        // exp is a regular expression, as String.split treats it; without a match the whole string
        // comes back as the only element.
        if(!str.contains(exp)) return new String []{str};
        return str.split(exp);
    }

    public static String calSize(long size) {
        String u = size + " bytes";

        // Each unit is chosen only when the value is more than one whole unit, so 1500 stays "1500
        // bytes" while 3000 becomes 2.93 KB (3000/1024 = 2.9297, rounded to two places).
        if(size/1024 > 1) {
            u = Math.round(size/1024.0*100)/100.0 + " KB";
        }

        if(size/1024/1024 > 1) {
            u = Math.round(size/1024.0/1024.0*100)/100.0 + " MB";
        }

        if(size/1024/1024/1024 > 1) {
            u = Math.round(size/1024.0/1024.0/1024.0*100)/100.0 + " GB";
        }
        return u;
    }

    public static String calTime(long ms) {
        String u = " secs.";
        double time = ms / 1000.0;

        // Minutes start only from 120000 ms, because the integer quotient must exceed 1: 90000 ms
        // gives "90.0 secs." and 150000 ms gives "2.5 mins.".
        if(ms/1000/60 > 1) {
            u = " mins.";
            time = time/60.0;
        }

        // time was already divided by 60 for minutes, so a second division turns it into hours.
        if(ms/1000/60/60 > 1) {
            u = " hrs.";
            time = time/60.0;
        }

        time = Math.round(time*100.0)/100.0;
        return time + u;
    }

    public static String formatBoolean(boolean b) {
        if(b){
            return "Yes";
        }
        return "No";
    }

    public static String padNum(Object obj, int length){
        String s = "" + obj;
        while(s.length() < length) s = "0" + s;
        return s;
    }

    public static String padLeft(Object obj, int length){
        String s = "" + obj;
        while(s.length() < length) s = " " + s;
        return s;
    }

    public static String padRight(Object obj, int length){
        String s = "" + obj;
        while(s.length() < length) s += " ";
        return s;
    }

    public static byte[] getBytes(byte[] data,int offset,int length) {
        byte []sub = new byte[length];

        for (int i = 0; i < length; i++) {
            // Positions past the end of data are left as zero, so the result always has the
            // requested length.
            if(offset + i >= data.length) break;
            sub[i] = data[offset + i];
        }
        return sub;
    }

    public static byte[] getBytes(byte[] data,int offset) {
        return getBytes(data, offset, data.length - offset);
    }

    public static byte[] getBytes(int in,int length) {
        byte[] sub = new byte[length];

        for (int i = 0; i < length; i++) {
            // Writes the int least significant byte first; with length above 4 the shift wraps
            // modulo 32 and repeats earlier bytes.
            sub[i] = (byte)((in >> i*8) & 0xFF);
        }
        return sub;
    }

    /**
     * Reads at most the first four bytes, since more would not fit in an int.
     */
    public static int getInt(byte[] data){
        if(data.length > 4){
            return getInt(data, 0, 4);
        }
        return getInt(data, 0, data.length);
    }

    public static int getInt(byte[] data, int offset, int length){
        int out = 0;
        byte[] bytes = getBytes(data, offset, length);

        for (int i = 0; i < bytes.length; i++) {
            // Little-endian: byte i lands at bits 8*i, so {0x34, 0x12} gives 0x1234.
            out |= ((bytes[i] & 0xff) << i*8);
        }
        return out;
    }

    public static int getSign(byte data[], int offset, int length){
        return getSign(getInt(data, offset, length), length);
    }

    /**
     * Sign-extends a value of length bytes into a full int: for length 2, sign is 0x8000 and mask
     * is 0xFFFF0000, so 0xFFFE becomes -2.
     */
    public static int getSign(int data, int length){
        int sign = 1 << length*8-1;
        // Shifted as a long, so a 4-byte value gets an empty mask.
        int mask = (int)(0xFFFFFFFFL << length*8);

        if((data & sign) != 0){
            data |= mask;
        }
        return data;
    }

    public static float getFloat(byte data[], int offset, int length){
        return getFloat(getInt(data, offset, length));
    }

    /**
     * Decodes IEEE 754 single-precision bits by hand: sign bit 31, exponent bits 23 to 30,
     * fraction bits 0 to 22.
     */
    public static float getFloat(int bits){
        float sign = 1f;

        if((bits >> 31 & 1) == 1){
            sign = -1f;
        }

        int exp = bits >> 23 & 0xff;
        int dec = bits & 0x7FFFFF;

        // Normal numbers get the implicit leading 1 as bit 23; exponent 0 leaves it off.
        if(exp > 0 && exp < 255){
            dec |= 0x800000;
        }

        float point = 0f;
        float p = 1.0f;
        // Bit 23 weighs 1, bit 22 weighs 0.5 and so on, so for 0x3FC00000 point becomes 1.5, and
        // with exponent 127 the scale is 2^0, giving 1.5.
        for(int i=0; i < 24; i++){
            if((dec >> 24-i-1 & 1) == 1){
                point += p;
            }
            p /= 2;
        }

        // Exponent field 0 (subnormal) weighs 2^-126, as field 1 does.
        float sexp = (float)Math.pow(2, Math.max(exp, 1)-127);

        return sign*sexp*point;
    }

    public static float getFixed(byte[] data, int offset, String fixed_type){
        // Accepts the sign.integer.fraction form with dots or underscores and splits it into three
        // bit counts.
        String[] vars = fixed_type.replace(".", "_").split("_");
        float fixed = 0f;

        if(vars.length == 3){
            int s = getInt(vars[0]);
            int i = getInt(vars[1]);
            int f = getInt(vars[2]);

            // Byte count needed for all the bits, rounded up: 1+3+12 = 16 bits reads 2 bytes.
            int size = (int) Math.ceil((s + i + f) / 8.0);
            int value = getInt(data, offset, size);

            // convert value
            float frac = (float)(value & AND[f]) / (float)(1 << f);
            int integer = (value >> f) & AND[i];
            int sign = (value >> (f + i)) & AND[s];

            msg("-> Frac: " + frac + " | Integer: " + integer + " | Sign: " + sign);
        }
        return fixed;
    }

    /**
     * Entry n masks the low n bits, for n from 0 to 24, so bit counts in getFixed must stay within
     * that range.
     */
    private final static int[] AND = new int[]{0x0,0x1,0x3,0x7,0xF,0x1F,0x3F,0x7F,0xFF,0x1FF,0x3FF,0x7FF,0xFFF,0x1FFF,0x3FFF,0x7FFF,0xFFFF,0x1FFFF,0x3FFFF,0x7FFFF,0xFFFFF,0x1FFFFF,0x3FFFFF,0x7FFFFF,0xFFFFFF,};

    public static int[] getInts(byte []data,int flag) {
        int[] out;

        switch(flag){
            case 4:
                out = new int[data.length*2];

                for(int i=0; i < data.length; i++){
                    // Splits each byte into two nibbles, low nibble first; any other flag yields
                    // one unsigned value per byte.
                    out[i*2] = data[i] & 0x0F;
                    out[i*2+1] = (data[i] >> 4) & 0x0F;
                }
                break;
            default:
                out = new int[data.length];

                for(int i=0; i < data.length; i++){
                    out[i] = data[i] & 0x0FF;
                }
                break;
        }
        return out;
    }

    public static String getBin(int data, int length) {
        String out = "";
        for (int i = 0; i < length; i++) {
            // Prints one byte at a time and prepends it, so the most significant byte comes first:
            // getBin(0x0102, 2) gives "0000000100000010".
            out = padNum(Integer.toBinaryString(data & 0x0FF),8) + out;
            data = data >> 8;

        }
        return out;
    }

    public static String getHex(byte data) {
        return getHex(new byte[] {data});
    }

    public static String getHex(byte[] data) {
        return getHex(data, 0, data.length);
    }

    public static String getHex(byte[] data,int offset,int length) {
        String out = "";
        byte [] sub = getBytes(data, offset, length);
        for (int i = 0; i < sub.length; i++) {
            out += padNum(Integer.toHexString(sub[i] & 0x00FF), 2);
        }
        return out.toUpperCase();
    }

    public static String getHex(long data,int length) {
        return getHex(data,length,false);
    }

    /**
     * With max set exactly length bytes are printed, higher bytes dropped (0x1FF, 1 gives "FF");
     * otherwise the full value is padded to at least length*2 digits and may be longer ("1FF").
     */
    public static String getHex(long data,int length,boolean max) {
        String out = "";

        if(max){
            for (int i = 0; i < length; i++) {
                out = padNum(Long.toHexString(data & 0x0FF),2) + out;
                data = data >> 8;
            }
        }else{
            out = padNum(Long.toHexString(data), length*2);
        }
        return out.toUpperCase();
    }

    public static String getHex(String data) {
        return getHex(data.getBytes());
    }

    public static String getString(byte data) {
        return getString(new byte []{data});
    }

    public static String getString(byte[] data) {
        return getString(data, 0,data.length);
    }

    public static String getString(byte[] data,int offset,int length) {
        return new String(getBytes(data, offset, length));
    }

    public static String getString(byte[] data,int offset) {
        String str = getString(data, offset,data.length-offset);

        // Cuts the text at the first zero character, for zero-terminated strings stored in a
        // larger block.
        if(str.indexOf(Common.NULL) != -1){
            str = str.substring(0, str.indexOf(Common.NULL));
        }
        return str;
    }

    /**
     * Unpacks data into one int per element of intFormat bits; 2- and 4-bit elements are taken
     * from the low bits of each byte first, and 16-, 24- and 32-bit ones are little-endian.
     */
    public static int[] toIntArray(byte[] data, int intFormat) {
        int[] pixels = new int[data.length];

        switch (intFormat) {
            case 2:
                pixels = new int[data.length * 4];

                for (int i = 0; i < data.length; i++) { // each 2 bits
                    pixels[i*4] = data[i] & 0x03;
                    pixels[i*4+1] = (data[i] >> 2) & 0x03;
                    pixels[i*4+2] = (data[i] >> 4) & 0x03;
                    pixels[i*4+3] = (data[i] >> 6) & 0x03;
                }
                break;
            case 4:
                pixels = new int[data.length * 2];

                for (int i = 0; i < data.length; i++) { // each 4 bits
                    pixels[i * 2] = data[i] & 0x0F;
                    pixels[i * 2 + 1] = (data[i] >> 4) & 0x0F;
                }
                break;
            case 16:
                // Trailing bytes that do not fill a whole element are ignored, here and in the 24-
                // and 32-bit cases.
                pixels = new int[data.length / 2];

                for (int i = 0; i < pixels.length; i++) { // each 16 bits
                    pixels[i] = getInt(data, i * 2, 2);
                }
                break;
            case 24:
                pixels = new int[data.length / 3];

                for (int i = 0; i < pixels.length; i++) { // each 24 bits
                    pixels[i] = getInt(data, i * 3,3);
                }
                break;
            case 32:
                pixels = new int[data.length / 4];

                for (int i = 0; i < pixels.length; i++) { // each 32 bits
                    pixels[i] = getInt(data, i * 4,4);
                }
                break;
            default:
                pixels = new int[data.length];

                for (int i = 0; i < data.length; i++) { // each 8 bits
                    pixels[i] = data[i] & 0x0FF;
                }
                // Unsupported formats still return one unsigned value per byte after printing the
                // message.
                if(intFormat != 8){
                    Common.msg("Can't convert bytes to ints!! " + intFormat);
                }
                break;
        }
        return pixels;
    }

    /*
     * Dynamic Array Functions
     */
    public static Object[] addItem(Object[] data,Object item){
        // Each addItem overload returns a new array one longer with the item last; the caller must
        // use the returned array, and only references are copied, not the rows or objects
        // themselves.
        Object [] temp = new Object[data.length+1];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[data.length] = item;
        return temp;
    }

    public static Object[][] addItem(Object[][] data,Object [] item){
        Object [][] temp = new Object[data.length+1][];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[data.length] = item;
        return temp;
    }

    public static boolean[] addItem(boolean[] data,boolean item){
        boolean [] temp = new boolean[data.length+1];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[data.length] = item;
        return temp;
    }

    public static boolean[][] addItem(boolean[][] data,boolean [] item){
        boolean [][] temp = new boolean[data.length+1][];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[data.length] = item;
        return temp;
    }

    public static Class[] addItem(Class[] data,Class item){
        Class [] temp = new Class[data.length+1];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[data.length] = item;
        return temp;
    }

    public static Class[][] addItem(Class[][] data,Class [] item){
        Class [][] temp = new Class[data.length+1][];
        System.arraycopy(data, 0, temp, 0, data.length);
        temp[data.length] = item;
        return temp;
    }

    /**
     * Vertex Object for 3D/2D
     * Conversion
     */
    public static class Vertex{
        /**
         * Public fields read and written both directly and through set and the getters.
         */
        public float x,y,z;

        public Vertex(){

        }

        public Vertex(float x,float y,float z){
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public String toString(){
            return getClass().getName()+"[x="+x+", y="+y+", z="+z+"]";
        }

        public void set(float x,float y,float z){
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public float getX(){
            return x;
        }

        public float getY(){
            return y;
        }

        public float getZ(){
            return z;
        }
    }
}
