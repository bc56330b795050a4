/*
 * Drives archive frames end to end. The tests build NARC, CCB and NDS images in memory, open them
 * through TestApp, then press, double-click or extract entries of the frame's tree on the event
 * thread. The helpers chain: open gives the frame, row expands the tree and finds an entry by full
 * name, and mouse sends a synthetic event to that row's centre. Double-clicked entries open as new
 * frames, and the tests read back their palette bank or drawn image. Extract runs through CAction,
 * and a polling helper presses the named dialog button when one appears.
 */
package ctool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Test;

import ctool.TestFiles.Bytes;
import util.CAction;
import util.gui.COptionPane;
import util.gui.frames.CArchiveFrame;
import util.gui.frames.CFrame;
import util.gui.frames.CPaletteFrame;
import util.gui.frames.CTileFrame;
import util.struct.DPath;

public class ArchiveTest {

	/** Kept for the whole run: open files and the asset cache may still point into it. */
	private final File dir = TestApp.folder();

	private final int[] colors = TestFiles.colors(16);
	private final byte[] nclr = TestFiles.nclr(3, colors);
	/**
	 * packed is the palette run through LZ10, used wherever an entry should be stored compressed.
	 */
	private final byte[] packed = TestFiles.lz10(nclr);

	/** A NARC with files in the root and one named subfolder, FAT in file id order. */
	static byte[] narc(String[] rootNames, byte[][] rootData, String dirName, String[] subNames, byte[][] subData) {
		Bytes root = TestFiles.bytes();
		for (String name : rootNames) root.u8(name.length()).ascii(name);
		root.u8(0x80 | dirName.length()).ascii(dirName).u16(0xF001).u8(0);
		Bytes sub = TestFiles.bytes();
		for (String name : subNames) sub.u8(name.length()).ascii(name);
		sub.u8(0);
		// Two 8-byte directory entries come first, so the root names start at 16 and the
		// subfolder's names at 16 plus the root table's size. The subfolder's entry carries
		// rootNames.length, matching the FAT below, where root files take the first ids.
		byte[] names = TestFiles.bytes().u32(16).u16(0, 2).u32(16 + root.size()).u16(rootNames.length, 0xF000)
				.add(root.get()).add(sub.get()).get();
		Bytes fat = TestFiles.bytes().u16(rootNames.length + subNames.length, 0);
		Bytes data = TestFiles.bytes();
		for (byte[][] files : new byte[][][] {rootData, subData})
			for (byte[] file : files) {
				// Each FAT entry is a start and end offset into the data. For example, root files
				// of 40 and 2 bytes give (0, 40) and (40, 42), and the subfolder's first file
				// starts at 42.
				fat.u32(data.size(), data.size() + file.length);
				data.add(file);
			}
		return TestFiles.nitro("NARC", TestFiles.section("BTAF", fat.get()), TestFiles.section("BTNF", names),
				TestFiles.section("GMIF", data.get()));
	}

	private CArchiveFrame open(String name, byte[] data) throws Exception {
		return (CArchiveFrame) TestApp.open(dir, name, data);
	}

	private static JTree tree(CArchiveFrame frame) {
		return TestApp.find(frame, JTree.class);
	}

	/** The row of the entry with this name, its folders expanded first. */
	private static int row(JTree tree, String name) {
		// Expanding row i can add rows below it. The bound is read again on each pass, so nested
		// folders get expanded too.
		for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
		for (int i = 0; i < tree.getRowCount(); i++) {
			Object node = ((javax.swing.tree.DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject();
			// Matching is on the full name, so a folder such as sub.dir is found as well as a
			// file.
			if (((DPath) node).getFile().getFullName().equals(name)) return i;
		}
		throw new AssertionError("no entry " + name);
	}

	private static void mouse(JTree tree, int id, int row, int clicks) {
		Rectangle bounds = tree.getRowBounds(row);
		// The event lands in the middle of the row's bounds, so the tree resolves it to that row.
		tree.dispatchEvent(new MouseEvent(tree, id, 0, 0, bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, clicks, false,
				MouseEvent.BUTTON1));
	}

	private static void click(CArchiveFrame frame, String name) throws Exception {
		TestApp.edt(() -> mouse(tree(frame), MouseEvent.MOUSE_PRESSED, row(tree(frame), name), 1));
	}

	private static void doubleClick(CArchiveFrame frame, String name) throws Exception {
		// A press with a click count of 1 followed by a release with a count of 2 is the pair used
		// here as a double-click.
		click(frame, name);
		TestApp.edt(() -> mouse(tree(frame), MouseEvent.MOUSE_RELEASED, row(tree(frame), name), 2));
	}

	@Test
	public void clickingARowSelectsItAndTheInfoPaneShowsIt() throws Exception {
		CArchiveFrame frame = open("click.narc", narc(new String[] {"a.nclr", "b.bin"}, new byte[][] {nclr, {1, 2}}, "sub.dir",
				new String[] {"c.nclr"}, new byte[][] {packed}));
		JTable info = TestApp.find(frame, JTable.class);
		for (String name : new String[] {"b.bin", "c.nclr", "a.nclr"}) {
			click(frame, name);
			// The selection follows the press, and row 0, column 1 of the info table shows the
			// entry's name.
			assertEquals(row(tree(frame), name), tree(frame).getSelectionRows()[0]);
			assertEquals(name, info.getValueAt(0, 1));
		}
		click(frame, "c.nclr");
		// c.nclr is stored as packed, so the compression row reports LZ77.
		assertEquals("Yes (LZ77)", info.getValueAt(3, 1));
	}

	@Test
	public void doubleClickOpensAnEntryDecompressedFromEachArchiveType() throws Exception {
		// an LZ-packed palette inside an LZ-packed NARC
		CArchiveFrame narc = open("packed.narc", TestFiles.lz10(narc(new String[] {"x.bin"}, new byte[][] {{7}}, "d",
				new String[] {"pal.nclr"}, new byte[][] {packed})));
		// Both the archive and the entry are LZ-packed, yet the palette frame must hold the plain
		// colours.
		doubleClick(narc, "pal.nclr");
		assertTrue(TestApp.selected() instanceof CPaletteFrame);
		assertArrayEquals(TestFiles.opaque(colors), TestApp.bank(TestApp.selected()));

		// a CCB entry is a raw LZ10 stream
		byte[] stream = new byte[packed.length - 4];
		// The CCB entry carries packed minus its first four bytes. The entry's own fields give the
		// stream length, then 0x10, then the plain length, with each length written as three
		// little-endian bytes.
		System.arraycopy(packed, 4, stream, 0, stream.length);
		byte[] ccb = TestFiles.bytes().ascii("CCB ").u16(1, 1).ascii("cc.nclr").zeros(17).u8(0)
				.u8(stream.length, stream.length >> 8, 0).u8(0x10).u8(nclr.length, nclr.length >> 8, 0).add(stream).get();
		doubleClick(open("test.ccb", ccb), "cc.nclr");
		assertArrayEquals(TestFiles.opaque(colors), TestApp.bank(TestApp.selected()));

		doubleClick(open("rom.nds", nds(nclr)), "a.nclr");
		assertArrayEquals(TestFiles.opaque(colors), TestApp.bank(TestApp.selected()));
	}

	/** A ROM with a header, an FNT naming one file "a.nclr" and its FAT entry. */
	static byte[] nds(byte[] file) {
		// Four letters, eight zeros and six more letters make 18 bytes, padded with zeros up to
		// 0x20.
		Bytes header = TestFiles.bytes().ascii("TEST").zeros(8).ascii("ABCD01").zeros(0x20 - 18);
		// Places a 16-byte table at 0x200 and an 8-byte table at 0x210; these are the FNT and FAT
		// written after the header.
		header.u32(0x200, 0, 0, 0, 0x200, 0, 0, 0).u32(0x200, 16, 0x210, 8).zeros(0x68 - 0x50).u32(0).zeros(0x84 - 0x6C)
				.u32(0x200);
		// Pads the header to 0x200 bytes, the size the extract test expects for the written header
		// file.
		header.zeros(0x200 - header.size());
		// The 8-byte directory entry and the 8-byte name list fill the FNT's 16 bytes. The FAT
		// entry fills 0x210 to 0x218, so the file's data starts at 0x218.
		return header.u32(8).u16(0, 1).u8(6).ascii("a.nclr").u8(0).u32(0x218, 0x218 + file.length).add(file).get();
	}

	@Test
	public void extractWritesTheArchiveAFolderOrAFileAskingAboutCompression() throws Exception {
		byte[] plain = {1, 2, 3, 4, 5};
		CArchiveFrame frame = open("ext.narc", narc(new String[] {"a.bin"}, new byte[][] {plain}, "sub.dir",
				new String[] {"pal.nclr"}, new byte[][] {packed}));
		File root = dir;

		// Row 0 is the archive itself, so everything goes into a folder named after the file, ext,
		// keeping the subfolder layout.
		TestApp.edt(() -> tree(frame).setSelectionRow(0));
		extract("Leave Compressed");
		assertArrayEquals(plain, Files.readAllBytes(new File(root, "ext/a.bin").toPath()));
		assertArrayEquals(packed, Files.readAllBytes(new File(root, "ext/sub.dir/pal.nclr").toPath()));

		// A single packed entry, decompressed on request, lands next to the archive as plain nclr
		// bytes.
		click(frame, "pal.nclr");
		extract("Decompress");
		assertArrayEquals(nclr, Files.readAllBytes(new File(root, "pal.nclr").toPath()));

		// Extracting the folder writes only its contents: pal.nclr is overwritten with the packed
		// bytes, and a.bin stays absent.
		click(frame, "sub.dir");
		extract("Leave Compressed");
		assertArrayEquals(packed, Files.readAllBytes(new File(root, "pal.nclr").toPath()));
		assertFalse(new File(root, "a.bin").exists());

		CArchiveFrame rom = open("rom.nds", nds(nclr));
		TestApp.edt(() -> tree(rom).setSelectionRow(0));
		// The ROM extract asks nothing. It writes the contents under rom/contents and the
		// 0x200-byte header beside them.
		extract(null);
		assertArrayEquals(nclr, Files.readAllBytes(new File(root, "rom/contents/a.nclr").toPath()));
		assertEquals(0x200, new File(root, "rom/header").length());
	}

	/** Runs Extract and answers the compression question, if one is given. */
	private static void extract(String answer) throws Exception {
		// With no answer to give, the action runs and finishes on the event thread.
		if (answer == null) {
			TestApp.edt(() -> CAction.doAction(CAction.EXTRACT_FILE));
			return;
		}
		// The action is queued rather than waited for, since the dialog it opens would keep a
		// waiting call from returning until a button is pressed.
		EventQueue.invokeLater(() -> CAction.doAction(CAction.EXTRACT_FILE));
		JButton button = null;
		// Polls every 25 ms, up to 200 times (about 5 s), for a showing COptionPane with a button
		// of that text. If several match, the last one found wins.
		for (int i = 0; i < 200 && button == null; i++) {
			for (Window window : Window.getWindows())
				if (window instanceof COptionPane && window.isShowing())
					for (JButton candidate : TestApp.all((Container) window, JButton.class))
						if (candidate.getText().equals(answer)) button = candidate;
			Thread.sleep(25);
		}
		JButton choice = button;
		TestApp.edt(() -> choice.doClick());
	}

	@Test
	public void entriesOpenedInTurnServeAsEachOthersAssets() throws Exception {
		int[] pixels = new int[64];
		// Pixel values 0 to 15 repeat, so pixel i uses palette colour i % 16.
		for (int i = 0; i < 64; i++) pixels[i] = i % 16;
		CArchiveFrame frame = open("assets.narc", narc(new String[] {"p.nclr", "t.ncgr"}, new byte[][] {nclr, TestFiles.ncgr(3, 1, 1, pixels)},
				"d", new String[0], new byte[0][]));
		doubleClick(frame, "p.nclr");
		// Selects the archive frame again, because the double-click made the palette frame the
		// selected one.
		TestApp.edt(() -> TestApp.frameBox().setSelected(frame));
		doubleClick(frame, "t.ncgr");
		CFrame tiles = TestApp.selected();
		assertTrue(tiles instanceof CTileFrame);
		BufferedImage image = TestApp.image(tiles);
		// The tile frame draws through the palette opened just before it, with full alpha added.
		for (int i = 0; i < 64; i++) assertEquals(0xFF000000 | colors[i % 16], image.getRGB(i % 8, i / 8));
	}

}
