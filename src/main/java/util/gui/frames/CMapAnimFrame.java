package util.gui.frames;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

import util.CAction;
import util.CClipboard;
import util.CProperty;
import util.gui.CDesktop;
import util.struct.DFormat;
import util.struct.DMapAnim;
import util.struct.graphics.CAnim;
import util.struct.graphics.CAnimBank;
import util.struct.graphics.CCellBuffer;

/**
 * <code>CMapAnimFrame</code>
 */
public class CMapAnimFrame extends CFrame {
	
	/**
	 * The <code>FImageRender</code> display.
	 */
	private FImageRender display;
	
	/**
	 * The <code>PlaybackThread</code>.
	 */
	private PlaybackThread playbackThread;
	
	/**
	 * The toggled preferences.
	 */
	private boolean toggleAlpha = true, toggleOutline = false, toggleRender = true;
	private int selectedFrame;
	
	/**
	 * Constructs a <code>CMapAnimFrame</code>.
	 */
	public CMapAnimFrame(DFormat format) {
		super(format);
		
		// init
		display = new FImageRender();
		// The thread starts itself in its constructor, so playback polling begins as soon as this
		// frame is built.
		playbackThread = new PlaybackThread();
		
		///////////////////////////////////////////////////////////////////////
		
		// add to components
		add(display);
		
		// set map anim
		setMapAnim(getFormat());
		
		// side bar components
		getToolBar().addComboBox(CProperty.SELECTED_MAP_ANIM_INDEX, "Animation", "Animation Index");
		
		// separator
		getToolBar().addSeparator();
		
		// toggles
		getToolBar().addToggle(CAction.TOGGLE_ALPHA, CProperty.ALPHA);
	}
	
	/**
	 * Retrieves the <code>Format</code>.
	 * @return the <code>Format</code>.
	 */
	@Override
	public DMapAnim getFormat() {
		return (DMapAnim) super.getFormat();
	}
	
	/**
	 * Checks a <code>PropertyChangeEvent</code>
	 * @param event the <code>PropertyChangeEvent</code>.
	 * @param checked if the property is checked.
	 */
	@Override
	public void checkProperty(PropertyChangeEvent event, boolean checked) {
		// init
		checked = true;
		String name = event.getPropertyName();
		Object newValue = event.getNewValue();
		
		// toggle transparent
		if (name.equals(CProperty.ALPHA.getName())) {
			// ALPHA events must carry a Boolean; a null new value throws on unboxing.
			toggleAlpha = (boolean) newValue;
			buffer();
		}
		
		else if (name.equals(CProperty.FRAMES.getName()) || name.equals(CProperty.TOTAL_FRAMES.getName())) {
			// nothing to check
		}
		
		else {
			// Only names not handled above reach the superclass with checked set to false.
			checked = false;
		}
		
		// check property from super
		super.checkProperty(event, checked);
		
		// update
		boolean p = name.equals(CProperty.SELECTED_PALETTE.getName());
		boolean t = name.equals(CProperty.SELECTED_TILE.getName());
		boolean c = name.equals(CProperty.SELECTED_CELL.getName());
		// A palette, tile or cell selection change rebuilds the frame thumbnails.
		if (p || t || c) {
			buffer();
		}
		
		// map anim index
		if (name.equals(CProperty.SELECTED_MAP_ANIM_INDEX.getName())) {
			// The order matters: after rebuffering, TOTAL_FRAMES is republished and the selection
			// is reset to 0, so it never points past the end of a shorter bank.
			CDesktop.PANEL_INFO.setModel(getMapAnimBank().getModel());
			buffer();
			CProperty.TOTAL_FRAMES.setValue(getMapAnimBank().getItemCount());
			CProperty.SELECTED_FRAME.setValue(0);
			update();
		}

		// frame
		if (name.equals(CProperty.SELECTED_FRAME.getName())) {
			// Kept so setProperties can restore this frame's selection when the frame is shown
			// again. A null value throws on unboxing.
			selectedFrame = (Integer) newValue;
		}
	}
	
	/**
	 * Sets all the properties.
	 */
	@Override
	public void setProperties() {
		// set properties from super
		super.setProperties();
		
		// set transparent
		CProperty.ALPHA.setValue(toggleAlpha);
		// Here the bank's model is added, while an index change replaces it with setModel.
		CDesktop.PANEL_INFO.addModel(getMapAnimBank().getModel());
		CProperty.SELECTED_FRAME.setValue(selectedFrame);
		
		// update
		buffer();
	}
	
	/**
	 * Performs an <code>Action</code>.
	 * @param action
	 *            the <code>Action</code> id.
	 * @return if the <code>Action</code> was performed.
	 */
	@Override
	public boolean doAction(int action) {
		// init
		boolean accept = true;

		switch (action) {

		// copy
		case CAction.COPY_IMAGE:
			// Copies the image currently shown in the display.
			CClipboard.setImage(display.getImage());
			break;

		// reject
		default:
			accept = false;
		}

		return accept;
	}
	
	/**
	 * Checks if the image is transparent.
	 * @return if the image is transparent.
	 */
	private boolean isTransparent() {
		return toggleAlpha;
	}
	
	/**
	 * Checks if the image outline is enabled.
	 * @return if the image outline is enabled.
	 */
	private boolean isOutlineEnabled() {
		return toggleOutline;
	}
	
	/**
	 * Checks if the image render is enabled.
	 * @return if the image render is enabled.
	 */
	private boolean isRenderEnabled() {
		return toggleRender;
	}
	
	/**
	 * The <code>List</code> of <code>Image</code>s.
	 */
	private ArrayList<CCellBuffer> frames = new ArrayList<>();
	private ArrayList<FFrameRender> frameThumbs = new ArrayList<>();
	
	/**
	 * Updates the <code>Map</code>.
	 */
	@Override
	public void update() {
		// Keeps the index within the buffered frames.
		int index = Math.max(0, Math.min(getSelectedIndex(), frames.size() - 1));
		if (index != getSelectedIndex()) {
			setSelectedIndex(index);
		}
		
		if (index < frames.size()) {
			display.setImage(frames.get(index).getImage());
		}
		
		// First and previous are enabled only past the first frame, and next and last only before
		// the last.
		CAction.getAction(CAction.PLAYBACK_FIRST).setEnabled(index > 0);
		CAction.getAction(CAction.PLAYBACK_PREV).setEnabled(index > 0);
		CAction.getAction(CAction.PLAYBACK_NEXT).setEnabled(index < frames.size() - 1);
		CAction.getAction(CAction.PLAYBACK_LAST).setEnabled(index < frames.size() - 1);
	}
	
	/**
	 * Buffers the <code>Map</code>.
	 */
	private void buffer() {
		// get bank
		CAnimBank bank = getMapAnimBank();

		// buffer
		frames = new ArrayList<>();
		frameThumbs = new ArrayList<>();
		// The count comes from the bank, not from the frame list built below.
		CProperty.TOTAL_FRAMES.setValue(bank.getItemCount());
		
		// buffer each anim
		int i = 0;
		Rectangle bounds = null;
		for (CAnim frame : bank.getFrames()) {
			// create cell and image
			CCellBuffer cell = new CCellBuffer(frame.getCellOffset());
			frames.add(cell);
			// Thumbnails are numbered from 0 in bank order. Each one carries its frame's length,
			// which playback also uses as the delay.
			frameThumbs.add(new FFrameRender(i++, frame.getLength(), cell.getImage()));
			bounds = CCellBuffer.checkBounds(bounds, cell.getBounds());
		}
		// The list is published only after every frame is built, so listeners never see it partly
		// filled.
		CProperty.FRAMES.setValue(frameThumbs);
	}
	
	/**
	 * Sets the <code>Selected Index</code>.
	 * @param index the <code>Selected Index</code>.
	 */
	private void setSelectedIndex(int index) {
		 CProperty.SELECTED_FRAME.setValue(index);
	}
	
	/**
	 * Retrieves the <code>Selected Index</code>.
	 * @return the <code>Selected Index</code>.
	 */
	private int getSelectedIndex() {
		// SELECTED_FRAME must hold an Integer, or this cast fails.
		return (int) CProperty.SELECTED_FRAME.getValue();
	}
	
	/**
	 * Retrieves the playback property.
	 * @return the playback property.
	 */
	private boolean getPlayback() {
		return (boolean) CProperty.PLAYBACK.getValue();
	}
	
	/**
	 * Stops the <code>PlaybackThread</code> when the frame is closed.
	 */
	@Override
	public void removeNotify() {
		super.removeNotify();
		playbackThread.running = false;
	}
	
	/**
	 * The playback <code>Thread</code>.
	 */
	private class PlaybackThread extends Thread {
		
		/**
		 * If the <code>PlaybackThread</code> is running.
		 */
		private volatile boolean running;
		
		/**
		 * Constructs the <code>PlaybackThread</code>.
		 */
		public PlaybackThread() {
			// init
			running = true;
			
			// start
			start();
		}
		
		/**
		 * Runs the <code>PlaybackThread</code>.
		 */
		@Override
		public void run() {
			// main
			while (running) {
				// playback
				if (isSelected() && getPlayback() && frames.size() > 0) {
					// update index
					int index = getSelectedIndex();
					// The index wraps to the start. With 4 items, index 3 goes to 0 and index 1
					// goes to 2.
					if (index == getMapAnimBank().getItemCount() - 1) {
						index = 0;
					}
					else {
						index++;
					}
					// The frame advances through the property, so listeners see each new frame.
					setSelectedIndex(index);
					
					// delay of the shown frame
					doSleep(getMapAnimBank().get(index).getLength());
				}
				
				// failed playback
				else {
					// When the frame is not selected, playback is off or no frames are buffered,
					// the thread polls once a second.
					doSleep(1000);
				}
			}
			
		}
		
		/**
		 * Sleeps the <code>PlaybackThread</code>.
		 * @param delay the sleep delay.
		 */
		public void doSleep(long delay) {
			// sleep
			try {
				// The delay is in milliseconds. A negative delay throws IllegalArgumentException.
				sleep(delay);
			}
			
			// interrupt exception
			catch (InterruptedException ex) {
				// An interrupt is only printed. The loop carries on with its next pass.
				ex.printStackTrace();
			}
		}
		
	}

}
