/*
 * Groups the paths of one archive folder under an integer id, each path built by extending the
 * shared parent path with one file node. DArchive creates these folders, adds files to them by id
 * and walks getPaths when it extracts them.
 */
package util.struct;

import java.util.ArrayList;

public class CArchiveFolder {

    private int id;
    private DPath parent;
    private ArrayList<DPath> paths = new ArrayList<>();

    //Constructor(s)
    public CArchiveFolder(int id, DPath parent) {
        this.id = id;
        this.parent = parent;
    }
    
    public CArchiveFolder(int id, DPath parent, ArrayList<DFile> files) {
        this.id = id;
        this.parent = parent;
        
        // Each DPath copies the parent's node list and appends the file, so all entries share the
        // parent's source file.
        for (DFile file : files) {
            paths.add(new DPath(parent, file));
        }
    }
    
    public int getId() {
        return id;
    }
    
    public int getPathCount() {
        return paths.size();
    }
    
    public DPath getPath(int index) {
        return paths.get(index);
    }
    
    public ArrayList<DPath> getPaths() {
        return paths;
    }
    
    public void add(DFile file) {
        paths.add(new DPath(parent, file));
    }
    
    @Override
    public String toString() {
        return "Folder: " + parent + " | # Files: " + paths.size();
    }

}
