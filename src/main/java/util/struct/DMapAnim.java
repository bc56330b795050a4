/*
 * Animation format that reuses DAnim's CAnimBank handling but reports type MAP_ANIM instead.
 */
package util.struct;

public class DMapAnim extends DAnim {

    public DMapAnim(DPath path) {
        super(path);
    }
    
    @Override
    public int getType() {
        return DFormat.MAP_ANIM;
    }

}
