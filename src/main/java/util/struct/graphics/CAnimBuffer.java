/*
 * Collects rendered animation frames alongside one thumbnail each. add() fills frames and
 * frameThumbs together, so the same index refers to a frame and its thumbnail. setThumb copies a
 * frame's current image onto that thumbnail.
 */
package util.struct.graphics;

import java.awt.Rectangle;
import java.util.ArrayList;

import util.gui.frames.FFrameRender;

public class CAnimBuffer {
	ArrayList<CCellBuffer> frames;
	ArrayList<FFrameRender> frameThumbs;
	Rectangle bounds;

	public CAnimBuffer() {
		frames = new ArrayList<CCellBuffer>();
		frameThumbs = new ArrayList<FFrameRender>();
	}

	public void add(CCellBuffer frame, int index, int time) {
		frames.add(frame);
		frameThumbs.add(new FFrameRender(index, time, frame.getImage()));
	}

	public ArrayList<FFrameRender> getThumbs() {
		return frameThumbs;
	}

	public CCellBuffer getFrame(int index) {
		return frames.get(index);
	}

	public int getFrameCount() {
		return frames.size();
	}

	public void setThumb(int index) {
		frameThumbs.get(index).setImage(getFrame(index).getImage());
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public Rectangle getBounds() {
		return bounds;
	}
}
