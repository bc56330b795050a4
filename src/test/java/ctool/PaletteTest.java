/*
 * Opens palette files in CPaletteFrame and drives the swatches, bank combo, colour panel,
 * colour-order actions and Export the way a user would. It uses synthetic mouse events and finds
 * dialogs on screen. Swatches are read from the frame's scroll pane in reading order and compared
 * with TestApp.bank, the format's stored colours. The selected colour lives in the shared
 * PALETTE_COLOR_INDEX property, which links a clicked swatch to the combo, the foreground colour
 * and the colour panel. Export runs its action asynchronously while the test thread polls for the
 * chooser and confirmation dialogs.
 */
package ctool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Test;

import util.CAction;
import util.CProperty;
import util.TFileFilter;
import util.gui.CDesktop;
import util.gui.CFileChooser;
import util.gui.frames.CFrame;
import util.gui.frames.CPaletteFrame;
import util.gui.panels.CComboBoxModel;
import util.struct.DFormat;

public class PaletteTest {

	/** Kept for the whole run: open files and the asset cache may still point into it. */
	private final File dir = TestApp.folder();

	/**
	 * Twenty colours are enough for an 18-colour bank and an overlapping 16-colour bank.
	 */
	private final int[] colors = TestFiles.colors(20);

	private CPaletteFrame open(String name, byte[] data) throws Exception {
		return (CPaletteFrame) TestApp.open(dir, name, data);
	}



	/**
	 * Copies count colours starting at index from, and the range must lie inside colors.
	 */
	private static int[] part(int[] colors, int from, int count) {
		int[] part = new int[count];
		System.arraycopy(colors, from, part, 0, count);
		return part;
	}

	/** The swatches in reading order. */
	private static List<Component> swatches(CFrame frame) {
		// The swatches are the components of the panel in the scroll pane's viewport. Sorting by y
		// then x gives reading order whatever order the panel holds them in.
		JPanel display = (JPanel) TestApp.find(frame, JScrollPane.class).getViewport().getView();
		List<Component> swatches = new ArrayList<>(List.of(display.getComponents()));
		swatches.sort(Comparator.comparingInt((Component c) -> c.getY()).thenComparingInt(Component::getX));
		return swatches;
	}

	private static int[] swatchColors(CFrame frame) {
		return swatches(frame).stream().mapToInt(c -> c.getBackground().getRGB()).toArray();
	}

	/**
	 * Converts a screen point into swatch-relative coordinates, so a drag or release aimed at
	 * another swatch still goes to the pressed one. The swatch must be showing on screen.
	 */
	private static void press(Component swatch, int id, Point screen) {
		Point origin = swatch.getLocationOnScreen();
		swatch.dispatchEvent(new MouseEvent(swatch, id, 0, 0, screen.x - origin.x, screen.y - origin.y, screen.x, screen.y,
				1, false, MouseEvent.BUTTON1));
	}

	private static Point centre(Component swatch) {
		Point origin = swatch.getLocationOnScreen();
		return new Point(origin.x + swatch.getWidth() / 2, origin.y + swatch.getHeight() / 2);
	}

	private static void click(Component swatch) throws Exception {
		// Press and release run as separate event-thread tasks, both at the swatch centre.
		TestApp.edt(() -> press(swatch, MouseEvent.MOUSE_PRESSED, centre(swatch)));
		TestApp.edt(() -> press(swatch, MouseEvent.MOUSE_RELEASED, centre(swatch)));
	}

	private static int selectedColor() {
		// The selected index is the selected item of the combo model held in PALETTE_COLOR_INDEX.
		return (Integer) ((CComboBoxModel) CProperty.PALETTE_COLOR_INDEX.getValue()).getSelectedItem();
	}

	@Test
	public void framesShowEachBankSixteenToARowAndTheBankComboSwitches() throws Exception {
		// The first bank has 18 colours from index 0 and the second has 16 from index 2; the first
		// bank shows on opening.
		CPaletteFrame frame = open("two.nclr", TestFiles.nclrBanks(3, part(colors, 0, 18), part(colors, 2, 16)));
		assertArrayEquals(TestFiles.opaque(part(colors, 0, 18)), swatchColors(frame));
		List<Component> swatches = swatches(frame);
		// Swatch 16 sits directly below swatch 0 and 24 px lower, so each row holds sixteen
		// swatches.
		assertEquals(swatches.get(0).getX(), swatches.get(16).getX());
		assertEquals(swatches.get(0).getY() + 24, swatches.get(16).getY());
		assertEquals(2, frame.getFormat().getModel().getRow(DFormat.FIELD_BANKS));

		JComboBox<?> banks = TestApp.find(frame.getToolBar(), JComboBox.class);
		TestApp.edt(() -> banks.setSelectedIndex(1));
		assertArrayEquals(TestFiles.opaque(part(colors, 2, 16)), swatchColors(frame));
	}


	@Test
	public void clickingASwatchSelectsItInTheComboAndTheColorPanel() throws Exception {
		CPaletteFrame frame = open("click.nclr", TestFiles.nclr(3, part(colors, 0, 16)));
		Component swatch = swatches(frame).get(5);
		click(swatch);
		assertEquals(5, selectedColor());
		Color color = new Color(colors[5]);
		assertEquals(color, CProperty.COLOR_FOREGROUND.getValue());
		List<JSlider> sliders = TestApp.all(CDesktop.PANEL_COLOR, JSlider.class);
		List<JTextField> fields = TestApp.all(CDesktop.PANEL_COLOR, JTextField.class);
		// The first three sliders follow red, green and blue; text field 3 holds the six-digit hex
		// value, and the first panel shows the colour.
		assertEquals(color.getRed(), sliders.get(0).getValue());
		assertEquals(color.getGreen(), sliders.get(1).getValue());
		assertEquals(color.getBlue(), sliders.get(2).getValue());
		assertEquals("" + color.getBlue(), fields.get(2).getText());
		assertEquals(String.format("%06X", colors[5]), fields.get(3).getText());
		assertEquals(color, TestApp.all(CDesktop.PANEL_COLOR, JPanel.class).get(0).getBackground());
	}

	@Test
	public void editingTheForegroundInTheColorPanelChangesTheSwatchInTheFormatsColours() throws Exception {
		CPaletteFrame frame = open("edit.nclr", TestFiles.nclr(3, part(colors, 0, 16)));
		Component swatch = swatches(frame).get(2);
		click(swatch);
		JTextField hex = TestApp.all(CDesktop.PANEL_COLOR, JTextField.class).get(3);
		// Editing the hex field writes the new foreground into the selected colour of the bank and
		// into its swatch.
		TestApp.edt(() -> hex.setText("123456"));
		// BGR555 keeps the top five bits of each channel
		assertEquals(0xFF103050, TestApp.bank(frame)[2]);
		assertEquals(0xFF103050, swatchColors(frame)[2]);
		assertEquals(new Color(0x103050), CProperty.COLOR_FOREGROUND.getValue());
	}

	@Test
	public void toolbarAndDragReorderTheColours() throws Exception {
		int[] start = TestFiles.opaque(part(colors, 0, 5));
		CPaletteFrame frame = open("order.nclr", TestFiles.nclr(3, part(colors, 0, 5)));
		// Colour 0 is selected here, so First is disabled and Last is enabled.
		TestApp.edt(() -> frame.doAction(CAction.NONE));
		assertFalse(CAction.getAction(CAction.COLOR_FIRST).isEnabled());
		assertTrue(CAction.getAction(CAction.COLOR_LAST).isEnabled());

		// Each action moves the selected colour and the selection follows it. Next gives 1 0 2 3 4
		// with selection 1. Last gives 1 2 3 4 0, Prev gives 1 2 3 0 4, and First restores the
		// start order.
		TestApp.edt(() -> CAction.doAction(CAction.COLOR_NEXT));
		assertArrayEquals(new int[] {start[1], start[0], start[2], start[3], start[4]}, TestApp.bank(frame));
		assertEquals(1, selectedColor());
		TestApp.edt(() -> CAction.doAction(CAction.COLOR_LAST));
		assertArrayEquals(new int[] {start[1], start[2], start[3], start[4], start[0]}, TestApp.bank(frame));
		assertEquals(4, selectedColor());
		assertFalse(CAction.getAction(CAction.COLOR_NEXT).isEnabled());
		assertTrue(CAction.getAction(CAction.COLOR_PREV).isEnabled());
		TestApp.edt(() -> CAction.doAction(CAction.COLOR_PREV));
		assertArrayEquals(new int[] {start[1], start[2], start[3], start[0], start[4]}, TestApp.bank(frame));
		TestApp.edt(() -> CAction.doAction(CAction.COLOR_FIRST));
		assertArrayEquals(start, TestApp.bank(frame));
		assertEquals(0, selectedColor());

		// Add appends a colour and selects index 5. Remove deletes it and the selection falls back
		// to index 4.
		TestApp.edt(() -> CAction.doAction(CAction.COLOR_ADD));
		assertEquals(6, TestApp.bank(frame).length);
		assertEquals(5, selectedColor());
		TestApp.edt(() -> CAction.doAction(CAction.COLOR_REMOVE));
		assertArrayEquals(start, TestApp.bank(frame));
		assertEquals(4, selectedColor());
		assertArrayEquals(start, swatchColors(frame));

		// drag the first swatch onto the fourth
		Component first = swatches(frame).get(0);
		// Dropping on the fourth swatch's centre moves colour 0 to index 3 and shifts the three
		// colours after it left, and the swatches redraw in that order.
		Point target = centre(swatches(frame).get(3));
		TestApp.edt(() -> press(first, MouseEvent.MOUSE_PRESSED, centre(first)));
		TestApp.edt(() -> press(first, MouseEvent.MOUSE_DRAGGED, target));
		TestApp.edt(() -> press(first, MouseEvent.MOUSE_RELEASED, target));
		assertArrayEquals(new int[] {start[1], start[2], start[3], start[0], start[4]}, TestApp.bank(frame));
		assertArrayEquals(TestApp.bank(frame), swatchColors(frame));
	}

	@Test
	public void exportWritesEachPaletteFormatAndOpensTheResult() throws Exception {
		int[] sixteen = part(colors, 0, 16);
		CPaletteFrame source = open("source.nclr", TestFiles.nclr(3, sixteen));
		assertTrue(CAction.getAction(CAction.EXPORT).isEnabled());
		// Each pair is a plugin id and a target file name.
		String[][] targets = {{"riff-pal", "out.pal"}, {"adobe-clut", "out.act"}, {"usenti-pal", "clrx.pal"}, {"nitro-nclr", "out.nclr"}};
		for (String[] target : targets) {
			File file = new File(dir, target[1]);
			// The source is reselected each round, because a finished export opens the written
			// file and selects it.
			TestApp.edt(() -> TestApp.frameBox().setSelected(source));
			export(target[0], file, false);
			CFrame written = TestApp.selected();
			assertEquals(file, written.getFormat().getPath().getSource());
			assertArrayEquals(target[0], TestFiles.opaque(sixteen), TestApp.bank(written));
		}
		// a RIFF palette's size field is the file length less 8
		byte[] riff = java.nio.file.Files.readAllBytes(new File(dir, "out.pal").toPath());
		// Bytes 4 and 5 are read as a little-endian count.
		assertEquals(riff.length - 8, (riff[4] & 0xFF) | (riff[5] & 0xFF) << 8);

		// overwriting asks first
		File existing = TestApp.write(dir, "existing.act", new byte[] {1, 2, 3});
		TestApp.edt(() -> TestApp.frameBox().setSelected(source));
		export("adobe-clut", existing, true);
		assertArrayEquals(TestFiles.opaque(sixteen), TestApp.bank(TestApp.selected()));

		// a file named without its folder has nothing preselected, in any folder or type chosen
		TestApp.write(new File("."), "loose.nclr", TestFiles.nclr(3, sixteen));
		CFrame loose = TestApp.open(new File("loose.nclr"));
		TestApp.edt(() -> {
			CFileChooser chooser = new CFileChooser(CFileChooser.EXPORT, loose.getFormat());
			chooser.setCurrentDirectory(dir);
			chooser.setFileFilter(chooser.getChoosableFileFilters()[1]);
			assertNull(chooser.getSelectedFile());
		});
	}

	/** Runs Export as the user does: picks the filter, checks the swapped extension, names the file, saves. */
	private void export(String plugin, File file, boolean confirm) throws Exception {
		// invokeLater leaves this thread free to find and answer the dialogs while the action is
		// still running on the event thread.
		EventQueue.invokeLater(() -> CAction.doAction(CAction.EXPORT));
		CFileChooser chooser = await(CFileChooser.class);
		TestApp.edt(() -> {
			for (javax.swing.filechooser.FileFilter filter : chooser.getChoosableFileFilters())
				if (((TFileFilter) filter).getPlugins().get(0).getId().equals(plugin)) chooser.setFileFilter(filter);
			// the source file is preselected, and another filter swaps its extension
			String ext = ((TFileFilter) chooser.getFileFilter()).getPlugins().get(0).getExtensions()[0];
			// The preselected name is the source's base name with the first extension of the
			// chosen filter.
			assertEquals("source" + ext, chooser.getSelectedFile().getName());
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		if (confirm) {
			JOptionPane pane = await(JOptionPane.class);
			TestApp.edt(() -> pane.setValue(JOptionPane.YES_OPTION));
		}
		// Waits up to 200 × 25 ms, about five seconds, for the written file's frame to be
		// selected. Timing out does not fail here; the caller's checks fail instead.
		for (int i = 0; i < 200 && !file.equals(TestApp.selected().getFormat().getPath().getSource()); i++) Thread.sleep(25);
	}

	private static <T> T await(Class<T> type) throws Exception {
		// Searches every showing dialog for a component of the type, 200 times at 25 ms intervals,
		// and fails with the type's name if none turns up.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) {
					T found = TestApp.find((Container) window, type);
					if (found != null) return found;
				}
			Thread.sleep(25);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

}
