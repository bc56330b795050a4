/*
 * Writes small files into a shared folder and opens them through TestApp, the command line, drag
 * and drop and the View Hex action. It then checks which frame type each file gets and what that
 * frame shows. Palettes come from TestFiles.nclr, and TestApp.bank reads them back as opaque ARGB.
 * Frames and Loader formats live in the one application window for all tests, so the test that
 * closes every frame reopens TestApp.start afterwards.
 */
package ctool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import util.CAction;
import util.gui.CFileChooser;
import util.gui.frames.CFrame;
import util.gui.frames.CHexFrame;
import util.gui.frames.CPaletteFrame;

public class OpenFilesTest {

	/** Kept for the whole run: open files and the asset cache may still point into it. */
	private final File dir = TestApp.folder();

	private final int[] colors = TestFiles.colors(16);

	private File write(String name, byte[] data) throws Exception {
		return TestApp.write(dir, name, data);
	}




	@Test
	public void openChoosesTheReaderByContentAndUnknownFilesOpenAsHex() throws Exception {
		File file = write("a.nclr", TestFiles.nclr(3, colors));
		CFrame palette = TestApp.open(file);
		assertTrue(palette instanceof CPaletteFrame);
		// An open-mode chooser built for the palette's format preselects the file it was read
		// from.
		assertEquals(file, new CFileChooser(CFileChooser.OPEN, palette.getFormat()).getSelectedFile());
		assertArrayEquals(TestFiles.opaque(colors), TestApp.bank(palette));

		// Five arbitrary bytes open as a hex frame.
		CFrame hex = TestApp.open(write("b.bin", new byte[] {1, 2, 3, 4, 5}));
		assertTrue(hex instanceof CHexFrame);
	}

	@Test
	public void commandLineFileIsOpenAtStartAndAMissingOneIsNot() throws Exception {
		TestApp.window();
		boolean found = false;
		// The start file must be open as a palette frame, and the missing file must have no frame.
		for (CFrame frame : TestApp.frameBox().getFrames()) {
			found |= frame instanceof CPaletteFrame && frame.getFormat().getPath().getSource().equals(TestApp.start);
			assertFalse(frame.getFormat().getPath().getSource().equals(TestApp.missing));
		}
		assertTrue(found);
	}

	@Test
	public void droppedFileListOpensEachFile() throws Exception {
		File first = write("drop1.nclr", TestFiles.nclr(3, colors));
		File second = write("drop2.bin", new byte[] {9, 9, 9});
		TestApp.window();
		TestApp.edt(() -> {
			// The target only supplies a drop context for the event; its null listener is never
			// reached, because drop is called directly on the desktop's handler.
			DropTarget target = new DropTarget(TestApp.window().getDesktop(), null);
			List<File> files = Arrays.asList(first, second);
			Transferable transfer = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {return new DataFlavor[] {DataFlavor.javaFileListFlavor};}
				public boolean isDataFlavorSupported(DataFlavor flavor) {return DataFlavor.javaFileListFlavor.equals(flavor);}
				public Object getTransferData(DataFlavor flavor) {return files;}
			};
			// acceptDrop and dropComplete do nothing, so the event works without a real drag
			// session.
			DropTargetDropEvent event = new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5),
					DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
				public Transferable getTransferable() {return transfer;}
				public void acceptDrop(int action) {}
				public void dropComplete(boolean success) {}
			};
			TestApp.window().getDesktop().getDragDrop().drop(event);
		});
		// The last file in the list ends up selected as a hex frame, and the first is open as a
		// palette frame.
		assertEquals(second, TestApp.selected().getFormat().getPath().getSource());
		assertTrue(TestApp.selected() instanceof CHexFrame);
		boolean found = false;
		for (CFrame frame : TestApp.frameBox().getFrames())
			found |= frame instanceof CPaletteFrame && frame.getFormat().getPath().getSource().equals(first);
		assertTrue(found);
	}

	@Test
	public void reopeningAFileSelectsItsOpenFrame() throws Exception {
		File file = write("again.nclr", TestFiles.nclr(3, colors));
		CFrame first = TestApp.open(file);
		// Opening another file first moves the selection away, so getting first back shows that
		// reopening reselects the existing frame.
		TestApp.open(write("other.bin", new byte[] {1}));
		int count = TestApp.frameBox().getFrameCount();
		assertSame(first, TestApp.open(file));
		assertEquals(count, TestApp.frameBox().getFrameCount());
	}

	@Test
	public void closeButtonClosesTheSelectedFrameAndTheFileOpensAgain() throws Exception {
		File file = write("close.nclr", TestFiles.nclr(3, colors));
		CFrame frame = TestApp.open(file);
		TestApp.closeSelected();
		assertFalse(TestApp.frameBox().getFrames().contains(frame));
		// Closing also removes the format from Loader, so the next open builds a new frame.
		assertFalse(Loader.getFormats().contains(frame.getFormat()));
		CFrame again = TestApp.open(file);
		assertNotSame(frame, again);
		assertTrue(again instanceof CPaletteFrame);

		// with every frame closed, View Hex opens nothing
		while (TestApp.frameBox().getFrameCount() > 0)
			TestApp.closeSelected();
		TestApp.edt(() -> CAction.doAction(CAction.HEX));
		assertEquals(0, TestApp.frameBox().getFrameCount());
		// Reopening the start file lets tests that look for its frame in the shared window still
		// find it.
		TestApp.open(TestApp.start);
	}

	@Test
	public void viewHexShowsTheFileAndScrolls() throws Exception {
		// The data is 200 rows of 16 bytes, each byte equal to the low byte of its offset.
		byte[] data = new byte[16 * 200];
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		CFrame palette = TestApp.open(write("hex.nclr", TestFiles.nclr(3, colors)));
		// View Hex opens a hex frame over the same format object, and running it again from the
		// palette selects that frame instead of opening another.
		TestApp.edt(() -> CAction.doAction(CAction.HEX));
		CFrame hex = TestApp.selected();
		assertTrue(hex instanceof CHexFrame);
		assertSame(palette.getFormat(), hex.getFormat());
		TestApp.edt(() -> TestApp.frameBox().setSelected(palette));
		TestApp.edt(() -> CAction.doAction(CAction.HEX));
		assertSame(hex, TestApp.selected());

		CFrame big = TestApp.open(write("big.bin", data));
		// The three areas are the offsets, the hex bytes and the characters, where bytes 0 to 15
		// show as dots.
		List<JTextComponent> areas = TestApp.all(big, JTextComponent.class);
		assertTrue(areas.get(0).getText().startsWith("00000000\n00000010\n"));
		assertTrue(areas.get(1).getText().startsWith("00 01 02 03 04 05 06 07 08 09 0A 0B 0C 0D 0E 0F\n10 11"));
		assertTrue(areas.get(2).getText().startsWith("................\n"));
		JScrollBar bar = TestApp.find(big, JScrollBar.class);
		// The scroll value counts rows, so 2 puts offset 0x20 first.
		TestApp.edt(() -> bar.setValue(2));
		assertTrue(areas.get(0).getText().startsWith("00000020\n"));
		// One unit-scroll notch with scroll amount 3 moves from row 2 to row 5, which starts at
		// 0x50.
		TestApp.edt(() -> big.dispatchEvent(new MouseWheelEvent(big, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 3)));
		assertTrue(areas.get(0).getText().startsWith("00000050\n"));

		// dragging the gap after the hex column to about half its width shows 8 bytes a row, still
		// five rows down
		Component hexArea = areas.get(1);
		Component gaps = hexArea.getParent();
		// Two pixels past the hex area's right edge lies the gap to the next column, inside their
		// shared parent.
		int gap = hexArea.getX() + hexArea.getWidth() + 2;
		int half = hexArea.getX() + hexArea.getWidth() / 2;
		TestApp.edt(() -> {
			gaps.dispatchEvent(new MouseEvent(gaps, MouseEvent.MOUSE_MOVED, 0, 0, gap, 10, 0, false));
			gaps.dispatchEvent(new MouseEvent(gaps, MouseEvent.MOUSE_PRESSED, 0, 0, gap, 10, 1, false, MouseEvent.BUTTON1));
			gaps.dispatchEvent(new MouseEvent(gaps, MouseEvent.MOUSE_DRAGGED, 0, 0, half, 10, 0, false, MouseEvent.BUTTON1));
			gaps.dispatchEvent(new MouseEvent(gaps, MouseEvent.MOUSE_RELEASED, 0, 0, half, 10, 1, false, MouseEvent.BUTTON1));
		});
		// At 8 bytes a row, row five starts at 5 * 8 = 40, which is 0x28.
		assertEquals("28 29 2A 2B 2C 2D 2E 2F", areas.get(1).getText().split("\n")[0]);

		// dragging it onto the start of the hex column leaves one byte a row
		int start = hexArea.getX() + 1;
		int moved = hexArea.getX() + hexArea.getWidth() + 2;
		TestApp.edt(() -> {
			gaps.dispatchEvent(new MouseEvent(gaps, MouseEvent.MOUSE_MOVED, 0, 0, moved, 10, 0, false));
			gaps.dispatchEvent(new MouseEvent(gaps, MouseEvent.MOUSE_PRESSED, 0, 0, moved, 10, 1, false, MouseEvent.BUTTON1));
			gaps.dispatchEvent(new MouseEvent(gaps, MouseEvent.MOUSE_DRAGGED, 0, 0, start, 10, 0, false, MouseEvent.BUTTON1));
			gaps.dispatchEvent(new MouseEvent(gaps, MouseEvent.MOUSE_RELEASED, 0, 0, start, 10, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(2, areas.get(1).getText().split("\n")[0].length());
	}

	@Test
	public void compressedFilesOpenDecompressedWithOrWithoutMarker() throws Exception {
		byte[] nclr = TestFiles.nclr(3, colors);
		// The LZ10-compressed palette opens with its decompressed colours, and the path model
		// reports LZ77 in its Compression row.
		byte[] packed = TestFiles.lz10(nclr);
		CFrame plain = TestApp.open(write("lz.nclr", packed));
		assertTrue(plain instanceof CPaletteFrame);
		assertArrayEquals(TestFiles.opaque(colors), TestApp.bank(plain));
		assertEquals("LZ77", plain.getFormat().getPath().getModel().getRow("Compression"));

		// The same data behind an LZ77 text prefix opens to the same colours.
		CFrame marked = TestApp.open(write("marked.nclr", TestFiles.bytes().ascii("LZ77").add(packed).get()));
		assertTrue(marked instanceof CPaletteFrame);
		assertArrayEquals(TestFiles.opaque(colors), TestApp.bank(marked));
	}


}
