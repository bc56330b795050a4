/*
 * Builds a file dialog in one of two modes: opening files into the loader, or picking an export
 * target for a format. The constructor preselects the format's current file, then installs the
 * mode's filters and a property listener that keeps selectedFile in step with the dialog.
 * showChooser then runs the matching Swing dialog. An approved open hands an existing file to
 * Loader, while an approved export may ask before overwriting and reports the outcome as its
 * return value. In export mode the listener also carries the file name across folder changes and
 * swaps its extension when the filter changes.
 */
package util.gui;

import ctool.Loader;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import util.Plugin;
import util.TFileFilter;
import util.TFileView;
import util.struct.DFormat;
import util.struct.DPath;

public class CFileChooser extends JFileChooser
{
    //***********************************************************************************************
    //VARIABLES

    public static final int OPEN = 0;
    public static final int EXPORT = 1;

    /**
     * Last file the dialog reported as selected, or the preselected one; the open path loads this
     * rather than getSelectedFile().
     */
    private File selectedFile;
    private DFormat format;
    /**
     * Either OPEN or EXPORT; any other value adds no filters and no listener, and makes
     * showChooser return false without showing a dialog.
     */
    private int mode;

    //===============================================================================================
    //CONSTRUCTOR

    public CFileChooser(int mode, DFormat format)
    {
        this.mode = mode;
        this.format = format;

        setFileView(new TFileView());

        // With a format given, the dialog starts in the folder of its current path, with that file
        // preselected.
        if (getFormat() != null)
        {
            DPath path = getFormat().getPath();
            // A path with no parent folder leaves the dialog in its default folder with nothing
            // preselected.
            if (path.getParentName() != null)
            {
                selectedFile = new File(path.getParentName(), path.getFile().getFullName());
                File file = new File(path.getParentName());
                setCurrentDirectory(file);
                setSelectedFile(selectedFile);
            }
        }

        switch (mode)
        {
        case OPEN: setOpenChooser(); break;
        case EXPORT: setExportChooser(); break;
        }
        // Adding a filter that rejects the preselected file clears it, so it is selected again.
        if (selectedFile != null) setSelectedFile(selectedFile);
    }

    //***********************************************************************************************
    //METHODS

    private DFormat getFormat()
    {
        return format;
    }

    //===============================================================================================

    private void setOpenChooser()
    {
        setDialogTitle("Open...");

        addFilter(this, "Archives", DFormat.ARCHIVE);
        addFilter(this, "Palettes", DFormat.PALETTE);
        addFilter(this, "Tiled Images", DFormat.TILE);
        addFilter(this, "Maps", DFormat.MAP);
        addFilter(this, "Sprites", DFormat.CELL);
        addFilter(this, "Sprite Animations", DFormat.ANIM);

        for (Plugin plugin : Plugin.getPlugins())
        {
            FileFilter filter = new TFileFilter(plugin);
            addChoosableFileFilter(filter);
            if ((getFormat() != null) && (plugin.getId().equals(getFormat().getPath().getPlugin().getId())))
                setFileFilter(filter);
        }

        // The all-files filter is selected last, so it is the one shown when the dialog opens.
        setFileFilter(getAcceptAllFileFilter());

        addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Unlike the export listener, this stores a null new value, so clearing the
                // selection in the dialog also clears selectedFile.
                if (evt.getPropertyName().equals("SelectedFileChangedProperty"))
                    selectedFile = (File)evt.getNewValue();
            }
        });
    }

    //===============================================================================================

    private void setExportChooser()
    {
        setDialogTitle("Export As...");
        // Without the all-files filter every choosable filter is a TFileFilter, which the
        // fileFilterChanged branch relies on when it casts both the old and the new value.
        setAcceptAllFileFilterUsed(false);

        FileFilter selFilter = null;
        for (Plugin plugin : getFormat().getPlugins())
        {
            FileFilter filter = new TFileFilter(plugin);
            addChoosableFileFilter(filter);
            if (plugin.getId().equals(getFormat().getPath().getPlugin().getId()))
                selFilter = filter;
        }
        // Starts the dialog on the filter whose plugin matches the plugin of the current path.
        setFileFilter(selFilter);

        addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Null values are ignored, so a cleared selection keeps the last name for the
                // folder and extension handling below.
                if (evt.getPropertyName().equals("SelectedFileChangedProperty") && (evt.getNewValue() != null))
                    selectedFile = (File)evt.getNewValue();

                // With no preselected file there is no name to carry over or re-extend.
                if (evt.getPropertyName().equals("directoryChanged") && selectedFile != null)
                {
                    JFileChooser dialog = (JFileChooser)evt.getSource();
                    // Keeps the name but moves it into the new folder, e.g. /a/x.bin becomes
                    // /b/x.bin after switching to /b.
                    selectedFile = new File(dialog.getCurrentDirectory(), selectedFile.getName());
                    dialog.setSelectedFile(selectedFile);
                }

                if (evt.getPropertyName().equals("fileFilterChanged") && selectedFile != null)
                {
                    //change extension
                    JFileChooser dialog = (JFileChooser)evt.getSource();
                    String filePath = selectedFile.getPath();
                    // Strips each extension of the old filter's plugins from the end, cutting at
                    // its last occurrence. With old extension pal and new extension bin, /a/x.pal
                    // becomes /a/x. and then /a/x.bin. The new extension is always the first one
                    // of the new filter's first plugin.
                    for (Plugin plugin : ((TFileFilter)evt.getOldValue()).getPlugins())
                        for (String ext : plugin.getExtensions())
                            if (filePath.endsWith(ext))
                                filePath = filePath.substring(0, filePath.lastIndexOf(ext));
                    filePath = filePath + ((TFileFilter)evt.getNewValue()).getPlugins().get(0).getExtensions()[0];

                    dialog.setSelectedFile(new File(filePath));
                }
            }
        });
    }

    //===============================================================================================

    public boolean showChooser()
    {
        boolean save = false;

        switch (mode)
        {
        case OPEN:

            // Only an approved dialog whose file exists on disk is passed to Loader; this branch
            // leaves save false.
            if ((showOpenDialog(this) == CFileChooser.APPROVE_OPTION) && selectedFile.exists())
                Loader.add(selectedFile);

            break;

        case EXPORT:

            save = (showSaveDialog(this) == CFileChooser.APPROVE_OPTION);
            // Only an existing target triggers the confirmation, and answering No turns the
            // approval into false.
            if (save && getSelectedFile().exists())
                save = (JOptionPane.showConfirmDialog(this,"Are you sure you want to overwrite this file?",
                        "Console Tool", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);

            break;
        }

        return save;
    }

    //===============================================================================================

    private void addFilter(JFileChooser dialog, String name, int format)
    {
        // Wraps the plugin registered for the format constant in a filter with the given name.
        dialog.addChoosableFileFilter(new TFileFilter(name, Plugin.get(format)));
    }

    //***********************************************************************************************
}
