/*
 * Browses the contents of an archive. A tree pane lists its entries, and an info pane, fed by the
 * tree's "selected" property, describes the chosen one. update loads the archive into the tree
 * until something is selected and the frame is visible. doAction opens a contained file through
 * Loader, or extracts the whole archive, a folder or a single file into the archive's parent
 * directory.
 */
package util.gui.frames;

import ctool.Loader;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

import util.CAction;
import util.Common;
import util.gui.COptionPane;
import util.struct.DArchive;
import util.struct.DFormat;
import util.struct.DPath;

public class CArchiveFrame extends CFrame {

    private CLayoutPane layoutPane;
    private FFileTreeRender treePane;
    private FFileInfoRender infoPane;

    public CArchiveFrame(DFormat format) {
        super(format);
        layoutPane = new CLayoutPane();
        add(layoutPane);

        //Tree Pane
        treePane = new FFileTreeRender();
        // infoPane is assigned further down. The listener only runs on later selection events, by
        // which time it is set.
        treePane.addPropertyChangeListener("selected", new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                infoPane.setPath(treePane.getSelectedPath());
            }
        });
        layoutPane.add(treePane);

        //Info Pane
        infoPane = new FFileInfoRender();
        layoutPane.add(infoPane, "South");

        getToolBar().addButton(CAction.EXTRACT_FILE);
    }

    @Override
    public DArchive getFormat() {
        return (DArchive) super.getFormat();
    }

    @Override
    public void setProperties() {
        super.setProperties();
    }

    @Override
    public void checkProperty(PropertyChangeEvent evt, boolean ignored) {
        ignored = true;

        String name = evt.getPropertyName();

        // Every non-empty property name is passed to super as not ignored.
        if (!name.equals("")) {
            ignored = false;
        }

        super.checkProperty(evt, ignored);
    }

    private boolean isLoaded() {
        // Until the tree has a selection and the frame is visible, each update reloads the archive
        // data.
        return treePane.getSelectedPath() != null && isVisible();
    }

    @Override
    public void update() {
        if (!isLoaded()) {
            refresh();
        }
    }

    private void refresh() {
        treePane.setData(getFormat());
    }

    @Override
    public boolean doAction(int action) {
        // Null when nothing is selected. Extraction treats that case as the whole archive.
        DPath path = treePane.getSelectedPath();

        boolean accept = true;

        switch (action) {
            case CAction.OPEN_FILE: {
                //Open a contained file, unless it is the archive itself
                if (path.getFile().isFile()
                        && !path.getPathName().equals(getFormat().getPath().getPathName())) {
                    Common.msg("Opening..." + path);
                    Loader.add(path);
                }

                break;
            }
            case CAction.EXTRACT_FILE: {
                    //Handle Folder Extraction
                    //Compile Initial Data
                    DPath formatPath = getFormat().getPath();
                    // Every extraction writes into the folder that holds the archive.
                    String saveFolder = formatPath.getParentName();

                    //Check for Extraction Types
                    // With no entry selected, the whole archive is extracted, as for the root.
                    if(path == null || treePane.getSelectedIndex() == 0){ //Archive Extract
                        // Whole-archive extraction starts from folder 0. The target path joins the
                        // parent folder with the archive's file name.
                        getFormat().extractFolder(new File(saveFolder, formatPath.getFile().getName()).getPath(), getFormat().getFolder(0), COptionPane.MULTIPLE);
                    }else if (path.getFile().isFolder()) { //Folder Extract
                        // A folder entry is resolved to an archive folder through its file
                        // reference.
                        getFormat().extractFolder(saveFolder, getFormat().getFolder(path.getFile().getReference()), COptionPane.MULTIPLE);
                    } else { //File Extract
                        getFormat().extractFile(saveFolder, path, COptionPane.SINGLE);
                    }

                    // Settings are reset after every extraction kind.
                    getFormat().resetSettings();

                break;
            }
            default:
                accept = false;
                break;
        }

        return accept;
    }

    private class CLayoutPane extends JLayeredPane {

        public CLayoutPane() {
            // CSplitLayout arranges the tree and the info pane placed at "South".
            setLayout(new CSplitLayout(this));
            setBorder(BorderFactory.createEmptyBorder(4, 3, 4, 3));
        }

        @Override
        public void setCursor(Cursor cursor) {
            // Cursor changes are forwarded to the enclosing frame so they show across all of it.
            getFrame().setCursor(cursor);
        }
    }
}
