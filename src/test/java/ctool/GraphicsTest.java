/*
 * Checks drawing of the graphic formats: palettes, tiles, screens, cells, animations and mapped
 * cells. Each is built in memory by a small helper here and opened through TestApp in the order
 * its assets are needed: the palette opened last is the one later tiles draw with, tiles feed
 * screens and cells, cells feed animations, and animations feed mapped cells. Images are read
 * through TestApp.image or by painting the grid display, whose centre is the origin. Toolbar
 * combos and shared CAction toggles are changed, then turned back so later tests start from the
 * same state. Playback is timed through SELECTED_FRAME property changes.
 */
package ctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.junit.Test;

import ctool.TestFiles.Bytes;
import util.CAction;
import util.CProperty;
import util.gui.CDesktop;
import util.gui.CPopupMenu;
import util.gui.frames.CFrame;
import util.gui.frames.FGridRender;
import util.gui.frames.FImageRender;

public class GraphicsTest {

	/** Kept for the whole run: open files and the asset cache may still point into it. */
	private final File dir = TestApp.folder();

	private final int[] colors = TestFiles.colors(32);
	private final int[] other = new int[32];

	{
		// other is colors reversed and serves as the second bank of the two-bank palettes.
		for (int i = 0; i < 32; i++) other[i] = colors[31 - i];
	}

	private CFrame open(String name, byte[] data) throws Exception {
		return TestApp.open(dir, name, data);
	}

	/** A palette file with two banks: the colours, then the same reversed. */
	private byte[] palettes(int depth) {
		return TestFiles.nclrBanks(depth, colors, other);
	}

	/** Pixels of count 8x8 tiles: tile t's pixel i is (i + t) % modulo. */
	private static int[] tiles(int count, int modulo) {
		int[] pixels = new int[64 * count];
		// Pixel p of the run is pixel p % 64 of tile p / 64. For example, tiles(2, 16) gives tile
		// 1 pixel 0 the value 1 and tile 1 pixel 15 the value 0.
		for (int i = 0; i < pixels.length; i++) pixels[i] = (i % 64 + i / 64) % modulo;
		return pixels;
	}

	private static int argb(int rgb) {
		// Drawn colours are expected fully opaque, so the test colours get alpha 0xFF.
		return 0xFF000000 | rgb;
	}

	private static void combo(CFrame frame, int combo, int index) throws Exception {
		// combo counts the frame's toolbar combos in their order of appearance.
		JComboBox<?> box = TestApp.all(frame.getToolBar(), JComboBox.class).get(combo);
		TestApp.edt(() -> box.setSelectedIndex(index));
	}

	@Test
	public void tilesDrawWithThePaletteBankAndTransparency() throws Exception {
		open("tiles.nclr", palettes(3));
		CFrame frame = open("tiles.ncgr", TestFiles.ncgr(3, 1, 1, tiles(1, 16)));
		BufferedImage image = TestApp.image(frame);
		// Pixel i of the single tile holds i % 16 and is drawn with bank 0, colors.
		for (int i = 0; i < 64; i++) assertEquals(argb(colors[i % 16]), image.getRGB(i % 8, i / 8));

		// Combo 0 set to 1 selects bank 1, the reversed colours.
		combo(frame, 0, 1);
		image = TestApp.image(frame);
		for (int i = 0; i < 64; i++) assertEquals(argb(other[i % 16]), image.getRGB(i % 8, i / 8));

		TestApp.edt(() -> CAction.doAction(CAction.TOGGLE_ALPHA));
		image = TestApp.image(frame);
		// With the alpha toggle, index 0 turns fully transparent while index 1 keeps its colour.
		assertEquals(0, image.getRGB(0, 0) >>> 24);
		assertEquals(argb(other[1]), image.getRGB(1, 0));
		// Toggled again so the shared setting is back at its starting state for later tests.
		TestApp.edt(() -> CAction.doAction(CAction.TOGGLE_ALPHA));
	}

	@Test
	public void copyImageFromTheRightClickMenuPutsThePictureOnTheClipboard() throws Exception {
		open("copy.nclr", TestFiles.nclr(3, colors));
		CFrame frame = open("copy.ncgr", TestFiles.ncgr(3, 1, 1, tiles(1, 16)));
		// The picture is the first child of the image render's view, and the popup menu hangs on
		// it.
		JPanel picture = (JPanel) ((Container) TestApp.find(frame, FImageRender.class).getViewport().getView()).getComponent(0);
		CPopupMenu menu = TestApp.find(picture, CPopupMenu.class);
		// A right-button press flagged as a popup trigger opens the menu, since CPopupMenu checks
		// isPopupTrigger on both press and release.
		TestApp.edt(() -> picture.dispatchEvent(new MouseEvent(picture, MouseEvent.MOUSE_PRESSED, 0, 0, 4, 4, 1, true, MouseEvent.BUTTON3)));
		assertTrue(menu.isVisible());
		JMenuItem copy = (JMenuItem) menu.getComponent(0);
		assertEquals("Copy Image", copy.getText());
		TestApp.edt(() -> copy.doClick());
		Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		// BufferedImage keeps Object equality, so this passes only when the clipboard hands back
		// the very image the frame drew.
		assertEquals(TestApp.image(frame), copied);
	}

	/** NSCR of widthTiles x heightTiles entries. */
	private static byte[] nscr(int widthTiles, int heightTiles, int... entries) {
		// Map entries are 16-bit. The section gives the map's size in pixels (tiles times 8), then
		// 0 and the entries' byte count.
		Bytes data = TestFiles.bytes().u16(entries);
		return TestFiles.nitro("RCSN", TestFiles.section("NRCS", TestFiles.bytes().u16(widthTiles * 8, heightTiles * 8).u32(0, data.size())
				.add(data.get()).get()));
	}

	@Test
	public void screensBuildFromTilesAndPaletteIn4And8Bit() throws Exception {
		open("map4.nclr", TestFiles.nclr(3, colors));
		open("map4.ncgr", TestFiles.ncgr(3, 2, 1, tiles(2, 16)));
		// tile 1 with palette 1, then tile 0 flipped horizontally
		BufferedImage image = TestApp.image(open("map4.nscr", nscr(2, 1, 1 | 1 << 12, 0x400)));
		for (int i = 0; i < 64; i++) {
			// In the left tile, tile 1 pixel i holds (i + 1) % 16, taken from the colours at 16
			// onward. The right tile mirrors tile 0, so column c reads pixel 7 - c.
			assertEquals(argb(colors[16 + (i + 1) % 16]), image.getRGB(i % 8, i / 8));
			assertEquals(argb(colors[i % 16]), image.getRGB(15 - i % 8, i / 8));
		}

		open("map8.nclr", TestFiles.nclr(4, colors));
		open("map8.ncgr", TestFiles.ncgr(4, 1, 1, tiles(1, 32)));
		image = TestApp.image(open("map8.nscr", nscr(1, 1, 0)));
		// The 8-bit map's one tile of values i % 32 reads the palette's first 32 colours directly.
		for (int i = 0; i < 64; i++) assertEquals(argb(colors[i % 32]), image.getRGB(i % 8, i / 8));
	}

	/** One OAM: position, shape and size, tile, palette, 8-bit colour. */
	private static int[] oam(int x, int y, int shape, int size, int tile, int pal, boolean bit8) {
		// Attribute 0 holds y in its low 8 bits, bit 13 for 8-bit colour and the shape from bit
		// 14. Attribute 1 holds x in 9 bits and the size from bit 14. Attribute 2 holds the tile,
		// with the palette from bit 12. For example, x = -8 masks to 0x1F8, which is 504.
		return new int[] {(y & 0xFF) | (bit8 ? 1 << 13 : 0) | shape << 14, (x & 0x1FF) | size << 14, tile | pal << 12};
	}

	/** NCER with these cells, each a list of OAMs; flags 0 is 1D mapping, 4 is 2D. */
	private static byte[] ncer(int flags, int[][]... cells) {
		Bytes table = TestFiles.bytes();
		Bytes oams = TestFiles.bytes();
		for (int[][] cell : cells) {
			// Each cell's table entry gives its OAM count and the byte offset of its first OAM, at
			// 6 bytes per OAM.
			table.u16(cell.length, 0).u32(oams.size());
			for (int[] oam : cell) oams.u16(oam);
		}
		return TestFiles.nitro("RECN", TestFiles.section("KBEC", TestFiles.bytes().u16(cells.length, 0).u32(0x18, flags, 0, 0, 0)
				.add(table.get()).add(oams.get()).get()));
	}

	/** The grid display painted as the user sees it. */
	private static BufferedImage paint(CFrame frame) throws Exception {
		JPanel display = (JPanel) TestApp.find(frame, FGridRender.class).getViewport().getView();
		// The display is painted at its own size, so outlines, grid and drawing order all show up
		// in the image.
		BufferedImage image = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_ARGB);
		TestApp.edt(() -> display.paint(image.getGraphics()));
		return image;
	}

	/** The painted pixel at x, y from the display's zero point, its centre. */
	private static int at(BufferedImage image, int x, int y) {
		return image.getRGB(image.getWidth() / 2 + x, image.getHeight() / 2 + y);
	}

	@Test
	public void cellsDrawTheirOamsAndEveryToolbarControlRedraws() throws Exception {
		open("cells.nclr", palettes(3));
		open("cells.ncgr", TestFiles.ncgr(3, 2, 1, tiles(2, 16)));
		// cell 0: tile 1 in palette 1 at 0,0 over tile 0 at 4,0; cell 1: a 16x8 OAM at -8,-8
		CFrame frame = open("cells.ncer", ncer(0, new int[][] {oam(0, 0, 0, 0, 1, 1, false), oam(4, 0, 0, 0, 0, 0, false)},
				new int[][] {oam(-8, -8, 1, 0, 0, 0, false)}));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_OUTLINE));
		BufferedImage image = paint(frame);
		// the first OAM lies on top; y = 3 keeps clear of the outlines
		for (int x = 1; x < 8; x++) assertEquals(argb(colors[16 + (24 + x + 1) % 16]), at(image, x, 3));
		// x = 9 lies past the first OAM and is column 5 of the second OAM, drawn from tile 0 in
		// palette 0.
		assertEquals(argb(colors[(24 + 5) % 16]), at(image, 9, 3));

		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_ORDER));
		// With the order flipped, the second OAM lies on top, so x = 5 shows its column 1.
		assertEquals(argb(colors[(24 + 1) % 16]), at(paint(frame), 5, 3));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_ORDER));

		// the palette and image combos redraw with the chosen bank
		combo(frame, 2, 1);
		// Combo 2 set to 1 takes the palette's second bank, other, so x = 1 reads other at 16 +
		// (24 + 2) % 16.
		assertEquals(argb(other[16 + (24 + 2) % 16]), at(paint(frame), 1, 3));
		combo(frame, 2, 0);
		combo(frame, 1, 0);
		assertEquals(argb(colors[16 + (24 + 2) % 16]), at(paint(frame), 1, 3));

		// outlines and rendering
		assertEquals(argb(colors[16 + (24 + 1) % 16]), at(paint(frame), 0, 3));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_OUTLINE));
		// This second outline toggle draws the black outline over column 0.
		assertEquals(0xFF000000, at(paint(frame), 0, 3));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_OUTLINE));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_RENDER));
		// Toggling rendering changes what x = 1 shows; only the change is checked.
		assertNotEquals(argb(colors[16 + (24 + 2) % 16]), at(paint(frame), 1, 3));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_RENDER));

		// the grid
		int gridded = paint(frame).getRGB(paint(frame).getWidth() / 2 + 64, 10);
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_GRID));
		assertNotEquals(gridded, paint(frame).getRGB(paint(frame).getWidth() / 2 + 64, 10));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_GRID));

		// the bank combo shows the second cell
		combo(frame, 0, 1);
		image = paint(frame);
		// The 16x8 OAM at -8, -8 covers x from -8 to 7, and its row 3 is y = -5. At x - 8 it shows
		// tile x / 8, column x % 8, giving (24 + x % 8 + x / 8) % 16.
		for (int x = 1; x < 16; x++) assertEquals(argb(colors[(24 + x % 8 + x / 8) % 16]), at(image, x - 8, -5));
	}

	@Test
	public void eightBitOamsDrawIn1DAnd2DMapping() throws Exception {
		open("oam8.nclr", TestFiles.nclr(4, colors));
		// 1D: tile index 2 counts 32-byte units, so it is the second 8-bit tile
		open("oam1d.ncgr", TestFiles.ncgr(4, 2, 1, tiles(2, 32)));
		open("oam1d.ncer", ncer(0, new int[][] {oam(0, 0, 0, 0, 2, 0, true)}));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_OUTLINE));
		BufferedImage image = paint(TestApp.selected());
		// The second 8-bit tile's row 3 reads (24 + x + 1) % 32 at x.
		for (int x = 1; x < 8; x++) assertEquals(argb(colors[(24 + x + 1) % 32]), at(image, x, 3));

		// 2D: a 16x8 bitmap row by row; tile index 1 is its second column of tiles
		int[] rows = new int[128];
		// The bitmap pixel at row r, column c holds (c + r) % 32.
		for (int i = 0; i < 128; i++) rows[i] = (i % 16 + i / 16) % 32;
		open("oam2d.ncgr", TestFiles.ncgr(4, 1, 2, 1, rows));
		open("oam2d.ncer", ncer(4, new int[][] {oam(0, 0, 0, 0, 1, 0, true)}));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_OUTLINE));
		image = paint(TestApp.selected());
		// Row 3 of the second tile column reads (8 + x + 3) % 32 at x.
		for (int x = 1; x < 8; x++) assertEquals(argb(colors[(8 + x + 3) % 32]), at(image, x, 3));
	}

	/** NANR or NMAR: banks of frames, each frame a cell index and a duration in 1/60 s. */
	private static byte[] anim(String magic, int[][]... banks) {
		// Bank headers start at 0x18 with 16 bytes each; frame entries follow at f with 8 bytes
		// each; frame data comes after at d. For example, one bank of two frames gives f = 0x28
		// and d = 0x38.
		int frames = 0;
		for (int[][] bank : banks) frames += bank.length;
		int f = 0x18 + 16 * banks.length;
		int d = f + 8 * frames;
		Bytes headers = TestFiles.bytes();
		Bytes entries = TestFiles.bytes();
		Bytes data = TestFiles.bytes();
		for (int[][] bank : banks) {
			// A bank header holds its frame count and the offset of its first entry in the frame
			// table.
			headers.u32(bank.length).u16(0, 0).u32(0, entries.size());
			for (int[] frame : bank) {
				// Each frame entry points into data and carries the duration; each data record
				// carries the cell index.
				entries.u32(data.size()).u16(frame[1], 0xBEEF);
				data.u16(frame[0], 0);
			}
		}
		return TestFiles.nitro(magic, TestFiles.section("KNBA", TestFiles.bytes().u16(banks.length, frames).u32(0x18, f, d, 0, 0)
				.add(headers.get()).add(entries.get()).add(data.get()).get()));
	}

	/** Opens a palette, two tiles and two cells, one tile each. */
	private void openCells() throws Exception {
		open("anim.nclr", TestFiles.nclr(3, colors));
		open("anim.ncgr", TestFiles.ncgr(3, 2, 1, tiles(2, 16)));
		// Cell 0 draws tile 0 and cell 1 draws tile 1, so pixel 3 of row 0 reads colors[3] for
		// cell 0 and colors[4] for cell 1.
		open("anim.ncer", ncer(0, new int[][] {oam(0, 0, 0, 0, 0, 0, false)}, new int[][] {oam(0, 0, 0, 0, 1, 0, false)}));
	}

	private static List<Component> thumbs() {
		List<Component> thumbs = new ArrayList<>();
		for (JPanel panel : TestApp.all(CDesktop.PANEL_FRAMES, JPanel.class))
			if (panel.getPreferredSize().equals(new java.awt.Dimension(69, 80))) thumbs.add(panel);
		return thumbs;
	}

	/** The frames shown while playing, each with how long it stayed. */
	private static List<long[]> play(long millis) throws Exception {
		List<long[]> shown = new ArrayList<>();
		// Records each SELECTED_FRAME change together with the time it happened.
		PropertyChangeListener listener = evt -> {
			if (evt.getPropertyName().equals(CProperty.SELECTED_FRAME.getName()))
				shown.add(new long[] {(Integer) evt.getNewValue(), System.currentTimeMillis()});
		};
		CProperty.addPropertyChangeListener(listener);
		try {
			// Playback is toggled on and left for the given time. It is toggled off in the finally
			// block, even if the wait fails.
			TestApp.edt(() -> CAction.doAction(CAction.PLAYBACK));
			Thread.sleep(millis);
		} finally {
			TestApp.edt(() -> CAction.doAction(CAction.PLAYBACK));
			CProperty.removePropertyChangeListener(listener);
		}
		List<long[]> lasted = new ArrayList<>();
		// A frame's time is the gap to the next change. The last change has no end, so it is left
		// out.
		for (int i = 0; i + 1 < shown.size(); i++) lasted.add(new long[] {shown.get(i)[0], shown.get(i + 1)[1] - shown.get(i)[1]});
		return lasted;
	}

	/** Frame 0 lasts 12/60 s and frame 1 48/60 s. */
	private static void assertEachFrameLastsItsOwnDuration(List<long[]> lasted) {
		// 12/60 s is 200 ms and 48/60 s is 800 ms, so 500 ms splits them with 300 ms to spare on
		// either side.
		assertTrue(lasted.size() >= 2);
		for (long[] frame : lasted) {
			if (frame[0] == 0) assertTrue("frame 0 lasted " + frame[1], frame[1] < 500);
			else assertTrue("frame 1 lasted " + frame[1], frame[1] >= 500);
		}
	}

	@Test
	public void animationsDrawTheSelectedFrameAndStepAndPlay() throws Exception {
		openCells();
		CFrame frame = open("anim.nanr", anim("RNAN", new int[][] {{0, 12}, {1, 48}}));
		// Frame 0 shows cell 0, so pixel 3 of tile 0 is colors[3]; frame 1 shows tile 1 and
		// colors[4].
		assertEquals(argb(colors[3]), TestApp.image(frame).getRGB(3, 0));
		assertEquals(2, thumbs().size());

		TestApp.edt(() -> CAction.doAction(CAction.PLAYBACK_NEXT));
		assertEquals(argb(colors[4]), TestApp.image(frame).getRGB(3, 0));
		// On the last frame, the Last action is disabled.
		assertFalse(CAction.getAction(CAction.PLAYBACK_LAST).isEnabled());
		TestApp.edt(() -> CAction.doAction(CAction.PLAYBACK_FIRST));
		assertEquals(argb(colors[3]), TestApp.image(frame).getRGB(3, 0));
		TestApp.edt(() -> CAction.doAction(CAction.PLAYBACK_LAST));
		assertEquals(1, CProperty.SELECTED_FRAME.getValue());
		TestApp.edt(() -> CAction.doAction(CAction.PLAYBACK_PREV));
		assertEquals(0, CProperty.SELECTED_FRAME.getValue());
		Component second = thumbs().get(1);
		// A press on the second thumbnail selects frame 1.
		TestApp.edt(() -> second.dispatchEvent(new MouseEvent(second, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertEquals(argb(colors[4]), TestApp.image(frame).getRGB(3, 0));

		// 2600 ms is well over the 1000 ms that both frames take together, giving several timed
		// changes.
		assertEachFrameLastsItsOwnDuration(play(2600));
		assertClosingEndsPlayback(frame);
	}

	/** Closes the frame and waits for its playback thread to end. */
	private static void assertClosingEndsPlayback(CFrame frame) throws Exception {
		// Playback threads are counted by the class name of the frame's nested PlaybackThread.
		String type = frame.getClass().getName() + "$PlaybackThread";
		LongSupplier threads = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals(type)).count();
		long before = threads.getAsLong();
		TestApp.edt(() -> TestApp.frameBox().setSelected(frame));
		TestApp.closeSelected();
		long after = before;
		// Polls every 30 ms, up to 100 times, until the count changes; exactly one thread must
		// have ended.
		for (int i = 0; i < 100 && after == before; i++) {
			Thread.sleep(30);
			after = threads.getAsLong();
		}
		assertEquals(before - 1, after);
	}

	/** NMCR: banks of mapped cells, each {animation, x, y}. */
	private static byte[] nmcr(int[][]... banks) {
		Bytes table = TestFiles.bytes();
		Bytes entries = TestFiles.bytes();
		for (int[][] bank : banks) {
			// Each bank's table entry gives its placement count and byte offset. Each placement is
			// animation, x, y and two zero bytes, 8 bytes in all.
			table.u16(bank.length, 0).u32(entries.size());
			for (int[] cell : bank) entries.u16(cell[0], cell[1], cell[2]).u8(0, 0);
		}
		// 20 bytes of header precede the table, so the placements start at 20 plus the table's
		// size.
		return TestFiles.nitro("RCMN", TestFiles.section("KBCM", TestFiles.bytes().u16(banks.length, 0).u32(0, 20 + table.size())
				.zeros(8).add(table.get()).add(entries.get()).get()));
	}

	@Test
	public void mappedCellsPlaceTheirAnimationsAndTheBankComboRedraws() throws Exception {
		openCells();
		open("mapped.nanr", anim("RNAN", new int[][] {{0, 1}}, new int[][] {{1, 1}}));
		// Bank 0 places animation 0 at 0,0 and animation 1 at 4,0; bank 1 places animation 1 at
		// 16,8; bank 2 is empty.
		CFrame frame = open("mapped.nmcr", nmcr(new int[][] {{0, 0, 0}, {1, 4, 0}}, new int[][] {{1, 16, 8}}, new int[0][]));
		assertTrue(CAction.getAction(CAction.CELL_TOGGLE_RENDER).isEnabled());
		BufferedImage image = paint(frame);
		// the first placement lies on top where they overlap; each has its outline
		assertEquals(argb(colors[(24 + 5) % 16]), at(image, 5, 3));
		assertEquals(argb(colors[(24 + 5 + 1) % 16]), at(image, 9, 3));
		assertEquals(0xFF000000, at(image, 0, 3));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_OUTLINE));
		assertEquals(argb(colors[24 % 16]), at(paint(frame), 0, 3));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_OUTLINE));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_ORDER));
		// With the order flipped, x = 5 is column 1 of tile 1, from the placement at 4.
		assertEquals(argb(colors[(24 + 1 + 1) % 16]), at(paint(frame), 5, 3));
		TestApp.edt(() -> CAction.doAction(CAction.CELL_TOGGLE_ORDER));

		combo(frame, 0, 1);
		image = paint(frame);
		// The placement at 16,8 puts row 3, column 3 of tile 1 at 19,11, and nothing of tile 0's
		// colour appears at 3,3.
		assertEquals(argb(colors[(24 + 3 + 1) % 16]), at(image, 19, 11));
		assertNotEquals(argb(colors[(24 + 3) % 16]), at(image, 3, 3));
		// a bank with no placements shows nothing
		combo(frame, 0, 2);
		assertNotEquals(argb(colors[(24 + 3 + 1) % 16]), at(paint(frame), 19, 11));
	}

	@Test
	public void mappedAnimationsListTheirBanksAndShowAndPlayTheirFrames() throws Exception {
		// Bank 0 has one frame and bank 1 has two, and the thumbnails follow the selected bank.
		CFrame frame = open("mapped.nmar", anim("RAMN", new int[][] {{5, 1}}, new int[][] {{0, 12}, {1, 48}}));
		JComboBox<?> banks = TestApp.find(frame.getToolBar(), JComboBox.class);
		assertEquals(2, banks.getItemCount());
		assertEquals(1, thumbs().size());
		BufferedImage first = TestApp.image(frame);

		combo(frame, 0, 1);
		assertEquals(2, thumbs().size());
		BufferedImage shown = TestApp.image(frame);
		TestApp.edt(() -> CAction.doAction(CAction.PLAYBACK_NEXT));
		BufferedImage next = TestApp.image(frame);
		// Whole images are compared here rather than pixels: switching bank and stepping a frame
		// must each change the picture.
		assertFalse(TestApp.same(first, shown));
		assertFalse(TestApp.same(shown, next));

		assertEachFrameLastsItsOwnDuration(play(2600));
		assertClosingEndsPlayback(frame);
	}

}
