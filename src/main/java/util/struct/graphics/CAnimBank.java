/*
 * Keeps animation frames as bank items and renders them. getBuffer draws each frame's cell and
 * grows one bounding rectangle over all frames. It then repaints every frame onto a canvas of that
 * shared size, so all frames end up with the same dimensions and origin.
 */
package util.struct.graphics;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import util.gui.panels.CTableModel;
import util.struct.CBank;
import util.struct.CBankItem;
import util.struct.DCell;
import util.struct.DGraphic;
import util.struct.DPalette;

public class CAnimBank extends CBank {

	public CAnimBank() {}

	public CTableModel getModel() {
		CTableModel model = super.getModel();
		model.addRow("Frames", getItemCount(), false);
		return model;
	}

	public ArrayList<CAnim> getFrames() {
		ArrayList<CAnim> items = new ArrayList<CAnim>();
		for (CBankItem item: getItems()) {
			items.add((CAnim) item);
		}
		return items;
	}

	public CAnim get(int index) {
		return (CAnim) super.get(index);
	}

	public CAnim getSelected() {
		return (CAnim) super.getSelected();
	}

	/**
	 * Frames are drawn with the palette and graphic selected in their assets. Without a cell
	 * asset, or when a frame's cell index is past the cell count, a 64x64 placeholder labelled
	 * with that index is used instead. With no frames, bounds stays null and the returned buffer
	 * has null bounds.
	 */
	public CAnimBuffer getBuffer(DPalette palAsset, DGraphic imageAsset, DCell cellAsset, boolean alpha) {
		CAnimBuffer animBuffer = new CAnimBuffer();

		int count = 0;
		Rectangle bounds = null;
		CCellBuffer frameBuffer;
		// populate frameBuffers
		for (CAnim frame: getFrames()) {
			frameBuffer = new CCellBuffer(frame.getCellOffset());
			if (cellAsset != null) {
				if (frame.getCellOffset() < cellAsset.getItemCount()) {
					CCell cellBank = cellAsset.get(frame.getCellOffset());
					frameBuffer = cellBank.getBuffer(palAsset.getSelected(), imageAsset.getSelected(), cellAsset.isSubImage(), alpha);
				} else {
					frameBuffer = new CCellBuffer(frame.getCellOffset());
				}
			}

			// add frame to frameBuffer
			animBuffer.add(frameBuffer, count++, frame.getLength());

			// adjust bounds
			bounds = CCellBuffer.checkBounds(bounds, frameBuffer.getBounds());
		}

		// redraw each frame within the shared bounds
		for (int i = 0; i < animBuffer.getFrameCount(); i++) {
			CCellBuffer frame = animBuffer.getFrame(i);
			BufferedImage image = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
			BufferedImage outline = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
			// Each image is shifted by its offset from the shared origin, so a frame at x = -8
			// with bounds.x = -16 is drawn 8 pixels in.
			image.getGraphics().drawImage(frame.getImage(), frame.getX() - bounds.x, frame.getY() - bounds.y, null);
			outline.getGraphics().drawImage(frame.getOutline(), frame.getX() - bounds.x, frame.getY() - bounds.y, null);

			// set adjusted frame
			frame.setBounds(bounds);
			frame.setImage(image);
			frame.setOutline(outline);
			// The thumbnail was built in add() from the unpadded image, so it has to be refreshed
			// after the frame's image is replaced.
			animBuffer.setThumb(i);
		}

		// set frameRender bounds
		animBuffer.setBounds(bounds);

		return animBuffer;
	}
}
