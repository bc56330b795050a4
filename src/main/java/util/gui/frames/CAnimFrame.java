/*
 * Shows an animation frame by frame. It builds a CAnimBuffer of rendered frames from the
 * animation, cell, tile and palette assets, then draws the selected one. State is shared through
 * global CProperty values. checkProperty reacts to changes by rebuilding the buffer, and update
 * composes the image for SELECTED_FRAME and enables the playback actions. A background thread,
 * started in the constructor, advances SELECTED_FRAME while this frame is selected and PLAYBACK is
 * on. removeNotify stops that thread.
 */
package util.gui.frames;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;

import util.CAction;
import util.CClipboard;
import util.CProperty;
import util.gui.CDesktop;
import util.struct.DAnim;
import util.struct.DCell;
import util.struct.DFormat;
import util.struct.DGraphic;
import util.struct.DPalette;
import util.struct.graphics.CAnimBuffer;
import util.struct.graphics.CCellBuffer;

public class CAnimFrame extends CFrame {

    private FImageRender display;
    private PlaybackThread playbackThread;
    /**
     * These per-frame toggles are written back to the shared CProperty values in setProperties, so
     * the toolbar toggles show this frame's own state.
     */
    private boolean toggleAlpha = true, //If transparency/Alpha
            toggleOutline = false, //If outline is rendered
            toggleRender = true; //If render / outline is rendered
    /**
     * Copy of the last SELECTED_FRAME value seen by checkProperty, restored by setProperties.
     */
    private int selectedFrame;

    public CAnimFrame(DFormat format) {
        super(format);

        display = new FImageRender();
        // The constructor starts the thread at once. It reads buffer, which the field initializer
        // has already set to an empty CAnimBuffer before this line.
        playbackThread = new PlaybackThread();

        //Add Comp
        add(display);

        setAnim(getFormat());
        setCell((DCell) getAsset(DFormat.CELL, null));
        setTile((DGraphic) getAsset(DFormat.TILE, null));
        setPalette((DPalette) getAsset(DFormat.PALETTE, null));

        getToolBar().addComboBox(CProperty.SELECTED_ANIM_INDEX, "Animation", "Animation Index");
        getToolBar().addSeparator();
        getToolBar().addToggle(CAction.TOGGLE_ALPHA, CProperty.ALPHA);
        getToolBar().addToggle(CAction.CELL_TOGGLE_OUTLINE, CProperty.CELL_OUTLINE);
        getToolBar().addToggle(CAction.CELL_TOGGLE_RENDER, CProperty.CELL_RENDER);
    }

    @Override
    public DAnim getFormat() {
        return (DAnim) super.getFormat();
    }

    @Override
    public void checkProperty(PropertyChangeEvent evt, boolean ignored) {
        // The flag handed to super stays true for the three toggles and for FRAMES and
        // TOTAL_FRAMES, which buffer() publishes itself. Any other property goes to super with
        // false.
        ignored = true;
        String name = evt.getPropertyName();
        Object value = evt.getNewValue();

        if (name.equals(CProperty.ALPHA.getName())) {
            toggleAlpha = (Boolean) value;

            // Alpha changes the rendered pixels, so the frames must be rebuilt. Outline and render
            // only change how update composes the frame.
            buffer();
        } else if (name.equals(CProperty.CELL_OUTLINE.getName())) {
            toggleOutline = (Boolean) value;
        } else if (name.equals(CProperty.CELL_RENDER.getName())) {
            toggleRender = (Boolean) value;
        } else if (name.equals(CProperty.FRAMES.getName())
                || name.equals(CProperty.TOTAL_FRAMES.getName())) {
            ignored = true;
        } else {
            ignored = false;
        }

        super.checkProperty(evt, ignored);

        boolean paletteChange = name.equals(CProperty.SELECTED_PALETTE.getName()),
                imageChange = name.equals(CProperty.SELECTED_TILE.getName()),
                cellChange = name.equals(CProperty.SELECTED_CELL.getName());

        if (paletteChange || imageChange || cellChange) {
            buffer();
        }

        // Switching animation swaps the info panel model and rebuilds the buffer. It then
        // publishes the new frame total, resets to frame 0 and redraws.
        if (name.equals(CProperty.SELECTED_ANIM_INDEX.getName())) {
            CDesktop.PANEL_INFO.setModel(getAnimBank().getModel());
            buffer();
            CProperty.TOTAL_FRAMES.setValue(getAnimBank().getItemCount());
            CProperty.SELECTED_FRAME.setValue(0);
            update();
        }

        if (name.equals(CProperty.SELECTED_FRAME.getName())) {
            selectedFrame = (Integer) value;
        }
    }

    @Override
    public void setProperties() {
        super.setProperties();
        CProperty.ALPHA.setValue(toggleAlpha);
        CProperty.CELL_OUTLINE.setValue(toggleOutline);
        CProperty.CELL_RENDER.setValue(toggleRender);

        CDesktop.PANEL_INFO.addModel(getAnimBank().getModel());
        // Restores the frame this view last showed.
        CProperty.SELECTED_FRAME.setValue(selectedFrame);

        buffer();
    }

    @Override
    public boolean doAction(int action) {
        boolean accept = true;

        switch (action) {
            case CAction.COPY_IMAGE:
                //Copy the displayed frame
                CClipboard.setImage(display.getImage());
                break;
            default:
                accept = false;
                break;
        }

        return accept;
    }

    private boolean isTransparent() {
        return toggleAlpha;
    }

    private boolean isOutlineEnabled() {
        return toggleOutline;
    }

    private boolean isRenderEnabled() {
        return toggleRender;
    }

    @Override
    public void update() {
        // Clamps the shared index into [0, itemCount - 1]. For example, with 5 frames an index of
        // 7 becomes 4.
        if (getSelectedIndex() > getAnimBank().getItemCount() - 1) {
            setSelectedIndex(getAnimBank().getItemCount() - 1);
        } else if (getSelectedIndex() < 0) {
            setSelectedIndex(0);
        }

        // Draws only when the buffer actually holds a frame at the selected index.
        if (buffer.getFrameCount() > 0 && getSelectedIndex() < buffer.getFrameCount()) {
            CCellBuffer frame = buffer.getFrame(getSelectedIndex());

            // A fresh ARGB image is built each time and handed to the display.
            BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = image.getGraphics();

            if (getPaletteBank() != null && getTileBank() != null && isRenderEnabled()) {
                g.drawImage(frame.getImage(), 0, 0, null);
            }

            // The outline is drawn whenever the full render cannot or should not be shown, or when
            // outline is on. So with a palette missing, only the outline appears; with everything
            // present and both toggles on, the outline is layered over the render.
            if (getPaletteBank() == null || getTileBank() == null || !isRenderEnabled() || isOutlineEnabled()) {
                g.drawImage(frame.getOutline(), 0, 0, null);
            }

            display.setImage(image);
        }

        // First and previous are enabled only past the first frame, and next and last only before
        // the last.
        CAction.getAction(CAction.PLAYBACK_FIRST).setEnabled(getSelectedIndex() > 0);
        CAction.getAction(CAction.PLAYBACK_PREV).setEnabled(getSelectedIndex() > 0);
        CAction.getAction(CAction.PLAYBACK_NEXT).setEnabled(getSelectedIndex() < getAnimBank().getItemCount() - 1);
        CAction.getAction(CAction.PLAYBACK_LAST).setEnabled(getSelectedIndex() < getAnimBank().getItemCount() - 1);
    }

    /**
     * Starts empty so update and the playback thread can ask for the frame count before the first
     * buffer() call.
     */
    private CAnimBuffer buffer = new CAnimBuffer();

    /**
     * Rebuilds the frames from the current assets and the alpha flag. It then resizes the display
     * to the buffer bounds and publishes the frame thumbnails through FRAMES.
     */
    private void buffer() {
        CProperty.TOTAL_FRAMES.setValue(getAnimBank().getItemCount());
        buffer = getAnimBank().getBuffer(getPaletteAsset(), getTileAsset(), getCellAsset(), toggleAlpha);

        display.setImageSize(buffer.getBounds().getSize());
        CProperty.FRAMES.setValue(buffer.getThumbs());
    }

    private void setSelectedIndex(int index) {
        CProperty.SELECTED_FRAME.setValue(index);
    }

    private int getSelectedIndex() {
        // SELECTED_FRAME is where the current index is kept. The cast expects it to hold an
        // Integer.
        return (Integer) CProperty.SELECTED_FRAME.getValue();
    }

    private boolean getPlayback() {
        return (Boolean) CProperty.PLAYBACK.getValue();
    }

    /**
     * A closed frame stops its playback thread.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        // running is volatile, so the thread sees this. It exits after its current sleep: up to a
        // frame length, or 1000 ms when idle.
        playbackThread.running = false;
    }

    private class PlaybackThread extends Thread {

        private volatile boolean running;

        public PlaybackThread() {
            running = true;

            start();
        }

        @Override
        public void run() {
            while (running) {
                // When inactive, paused or empty, the loop only polls once a second.
                if (isSelected() && getPlayback() && buffer.getFrameCount() > 0) {
                    int index = getSelectedIndex();

                    // After the last frame, playback wraps to frame 0.
                    if (index == getAnimBank().getItemCount() - 1) {
                        index = 0;
                    } else {
                        index++;
                    }

                    setSelectedIndex(index);

                    // Waits the shown frame's length in milliseconds.
                    doSleep(getAnimBank().get(index).getLength());
                } else {
                    doSleep(1000);
                }
            }
        }

        public void doSleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException ex) {
                // An interrupt is only printed, and the loop goes on checking running.
                ex.printStackTrace();
            }
        }
    }

}
