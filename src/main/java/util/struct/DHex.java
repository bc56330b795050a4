/*
 * Format with no overrides, so its type is NONE and its name "Unknown".
 */
package util.struct;

public class DHex extends DFormat {

    public DHex(DPath path) {
        super(path);
    }

}
