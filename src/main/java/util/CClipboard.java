/*
 * Wraps an image in a Transferable that offers only the image flavor and hands it to the system
 * clipboard, with no owner to be told when the contents are later replaced.
 */
package util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;

/**
 * Puts images on the system clipboard.
 */
public class CClipboard {

	/**
	 * A null image, when nothing is drawn yet, copies nothing.
	 */
	public static void setImage(BufferedImage image) {
		if (image == null) return;
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
	}

	private static class ImageSelection implements Transferable {

		private Image image;

		public ImageSelection(Image image) {
			this.image = image;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] {DataFlavor.imageFlavor};
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}

		/**
		 * Any flavor other than the image flavor, null included, throws
		 * UnsupportedFlavorException, because isDataFlavorSupported compares with equals.
		 */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
			// The stored image is handed back as it is, with no copy made.
			return image;
		}
	}
}
