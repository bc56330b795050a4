/*
 * Represents an archive as a list of CArchiveFolder entries and extracts them to disk.
 * extractFolder writes each file through extractFile and recurses into subfolders, and isWithin
 * checks that every target stays under the chosen folder. decompMode and prompt are shared across
 * the whole extraction: a compressed file can ask the user, the answer may stick for later files,
 * and resetSettings restores the defaults.
 */
package util.struct;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;

import util.Common;
import util.FileAccess;
import util.gui.COptionPane;

public class DArchive extends DFormat {

    /**
     * Values held in decompMode; extractFile reads decompressed for DECOMPRESSED, raw for
     * COMPRESSED, and writes nothing for any other value.
     */
    public static final int CANCEL = 0;
    public static final int DECOMPRESSED = 1;
    public static final int COMPRESSED = 2;
    public static final int SKIP = 3;

    private ArrayList<CArchiveFolder> folders = new ArrayList<>();
    private int decompMode;
    private boolean prompt;

    //Constructor(s)
    public DArchive(DPath path) {
        super(path);
        resetSettings();
    }

    @Override
    public int getType() {
        return DFormat.ARCHIVE;
    }

    //Add
    public void addFolder(int id, DPath path) {
        addFolder(id, path, new ArrayList<DFile>());
    }

    public void addFolder(int id, DPath path, ArrayList<DFile> folder) {
        folders.add(new CArchiveFolder(id, path, folder));
    }

    public void addFile(int id, DFile file) {
        boolean added = false;

        // Adds the file to every folder with a matching id, not only the first; an id with no
        // folder only shows a message.
        for (CArchiveFolder folder : folders) {
            if (folder.getId() == id) {
                folder.add(file);
                added = true;
            }
        }

        if (!added) {
            Common.msg("Cannot Add File to Folder!! " + file.getFullName());
        }
    }

    //Get(s)
    public ArrayList<CArchiveFolder> getContents() {
        return folders;
    }

    public CArchiveFolder getFolder(int index) {
        return folders.get(index);
    }

    public int getFolderCount() {
        return folders.size();
    }

    //Prompt(s)
    public void resetSettings() {
        prompt = true;
        decompMode = DECOMPRESSED;
    }

    //Extraction
    public void extractFolder(String saveFolder, CArchiveFolder folder, int optionType) {
        // Nothing is created or written while an earlier prompt has left decompMode at CANCEL.
        File dir = new File(saveFolder);

        //Cancel Extract
        if (decompMode == CANCEL) {
        } else {

            //Create Folder
            if (dir.mkdir() || dir.exists()) {

                //Extract Paths
                for (DPath path : folder.getPaths()) {
                    if (path.getFile().isFile()) {
                        extractFile(saveFolder, path, optionType);

                        //Cancel Extract
                        if (decompMode == CANCEL) {
                            // Leaves only this folder's loop; decompMode stays CANCEL, so later
                            // extractFolder calls do nothing until resetSettings.
                            break;
                        }
                    } else {

                        //Recurse Through Paths
                        String subFolder = new File(saveFolder, path.getFile().getFullName()).getPath();
                        // With saveFolder /out and a name like "../x", the canonical subfolder is
                        // /x, which is not under /out, so it is skipped.
                        if (!isWithin(dir, new File(subFolder))) {
                            Common.msg("Skipping folder outside of extraction folder..." + path.getFile().getName());
                            continue;
                        }
                        // The folder node's reference is used as a position in the folders list
                        // and is not matched against CArchiveFolder ids.
                        extractFolder(subFolder, getFolder(path.getFile().getReference()), optionType);
                    }
                }
            } else {
                Common.msg("Failed to create folder..." + saveFolder);
            }
        }
    }

    public void extractFile(String saveFolder, DPath path, int optionType) {
        byte[] data = null;
        String target = new File(saveFolder, path.getFile().getFullName()).getPath();

        if (!isWithin(new File(saveFolder), new File(target))) {
            Common.msg("Skipping file outside of extraction folder..." + path.getFile().getFullName());
            return;
        }

        //File Not Checked, Check it
        if (!path.isChecked()) {
            path.check();
        }

        //File Compressed, Get Extract Type
        if (path.getFile().isCompressed()) {
            // Only compressed files change the mode. An uncompressed file is read with whatever
            // mode is current, so after a SKIP answer later uncompressed files are not written
            // either.
            decompMode = extractMode(path, optionType);
        }

        //Get Compressed Data
        switch (decompMode) {
            case DECOMPRESSED:
                data = path.read();
                break;
            case COMPRESSED:
                data = path.read(false);
                break;
            default:
                break;
        }

        if (data != null) {
            FileAccess.write(target, data);
        }
    }

    private static boolean isWithin(File base, File target) {
        try {
            Path basePath = base.getCanonicalFile().toPath();
            Path targetPath = target.getCanonicalFile().toPath();
            // Path.startsWith compares whole name elements, so /out/ab is not within /out/a. The
            // base itself is excluded, and any IOException counts as outside.
            return targetPath.startsWith(basePath) && !targetPath.equals(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public int extractMode(DPath path, int optionType) {
        // Without a prompt, the current decompMode is returned unchanged.
        int decomp = decompMode;

        //Get Decompress Mode
        if (prompt) {
            String message = "The file '" + path.getFile().getFullName() + "' appears to be compressed.";
            message += "\nWhat action should be taken?";
            String[] options = {"Decompress", "Leave Compressed"};

            int mode = COptionPane.showDialog(message, "Extract File", options, optionType);

            //Update Settings: bit 0x10 disables further prompts, low bits hold the chosen option
            prompt = (mode & 0x10) == 0;
            // Example: a dialog result of 0x12 turns prompting off and yields 2, COMPRESSED, which
            // later compressed files then reuse without asking.
            decomp = (mode & 0xf);
        }

        return decomp;
    }

}
