/*
 * Exercises the docking desktop: panels in groups, groups in docks, tabs, drag and drop, dock
 * resizing, the info panel's tables and the settings file. Each test starts from defaultLayout,
 * which shows all three panels in their default docks with Info selected, and acts on components
 * only through TestApp.edt. Menu items toggle panels, synthetic mouse events stand in for clicks,
 * and drop drives the desktop's drag and drop handler with hand-built events instead of a real
 * drag. The last test moves a panel, reads the saved settings.ini, and starts a second process on
 * a copy to see the layout restored.
 */
package ctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

import util.gui.CButtonBox;
import util.gui.CDesktop;
import util.gui.CDock;
import util.gui.CGroup;
import util.gui.CTab;
import util.gui.frames.CFrame;
import util.gui.panels.CPanel;
import util.gui.panels.CTableModel;
import util.struct.DPalette;

public class DesktopTest {

	private final File dir = TestApp.folder();
	private CDesktop desktop;

	private static final CPanel INFO = CDesktop.PANEL_INFO, COLOR = CDesktop.PANEL_COLOR, FRAMES = CDesktop.PANEL_FRAMES;

	/** Every panel shown, at its place in the default layout, and the first tab selected. */
	@Before
	public void defaultLayout() throws Exception {
		desktop = TestApp.window().getDesktop();
		TestApp.edt(() -> {
			for (CPanel panel : new CPanel[] {FRAMES, INFO, COLOR}) {
				panel.setEnabled(true);
				// Frames goes to dock 4 and the other two panels to dock 3, which the tests treat
				// as the right dock.
				panel.setLocation(panel == FRAMES ? 4 : 3, 0, 0);
			}
			// Info is selected so its group shows it, which later checks rely on when they expect
			// Color to take over.
			INFO.getParentGroup().setSelected(INFO);
			desktop.doLayout();
		});
	}

	private JCheckBoxMenuItem item(String text) throws Exception {
		// Menu 1 of the window's menu bar holds the panel check items, which are looked up by
		// their text.
		for (JCheckBoxMenuItem item : TestApp.all(TestApp.window().getJMenuBar().getMenu(1).getPopupMenu(), JCheckBoxMenuItem.class))
			if (item.getText().equals(text)) return item;
		throw new AssertionError(text);
	}

	@Test
	public void hidingAPanelTakesItOutOfItsGroupAndShowingItPutsItBack() throws Exception {
		CGroup group = INFO.getParentGroup();
		// Unchecking Info removes it from its group, leaving Color selected as the only panel
		// there.
		TestApp.edt(() -> item("Info").doClick());
		assertNull(INFO.getParentGroup());
		assertFalse(item("Info").isSelected());
		assertSame(COLOR, group.getSelected());
		assertEquals(1, group.getPanelCount());

		// Checking it again returns Info to the same group object, not to a new one.
		TestApp.edt(() -> item("Info").doClick());
		assertSame(group, INFO.getParentGroup());
		assertTrue(item("Info").isSelected());
		assertTrue(INFO.isShowing());

		// a tab's close button
		CTab tab = group.getTab(COLOR);
		// A release on the tab's close button hides Color, just as unchecking its menu item does.
		TestApp.edt(() -> tab.getButton().dispatchEvent(new MouseEvent(tab.getButton(), MouseEvent.MOUSE_RELEASED, 0, 0, 2, 2, 1, false,
				MouseEvent.BUTTON1)));
		assertNull(COLOR.getParentGroup());
		assertFalse(item("Color").isSelected());

		// the group's close button hides its panels, and the group leaves the desktop
		TestApp.edt(() -> item("Color").doClick());
		CButtonBox buttons = TestApp.find(group, CButtonBox.class);
		// Component 1 of the group's button box is its close button, and pressing it hides both
		// panels at once.
		TestApp.edt(() -> ((javax.swing.JButton) buttons.getComponent(1)).doClick());
		assertNull(INFO.getParentGroup());
		assertNull(COLOR.getParentGroup());
		assertFalse(item("Info").isSelected());
		TestApp.edt(() -> item("Info").doClick());
		TestApp.edt(() -> item("Color").doClick());
		// Shown again, both panels come back to dock 3 in one group.
		assertEquals(3, INFO.getDock());
		assertSame(INFO.getParentGroup(), COLOR.getParentGroup());
		assertTrue(COLOR.isShowing());
	}

	@Test
	public void clickingATabShowsItsPanel() throws Exception {
		CTab tab = INFO.getParentGroup().getTab(COLOR);
		// A press on Color's tab switches the group's visible panel from Info to Color.
		TestApp.edt(() -> tab.dispatchEvent(new MouseEvent(tab, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertTrue(COLOR.isVisible());
		assertFalse(INFO.isVisible());
	}

	/** Drags a tab or group over a point of a drop target and drops it there, as the desktop's drag and drop does. */
	private void drop(Component dragged, Component target, Point at) throws Exception {
		TestApp.edt(() -> {
			// A default recognizer and a gesture made from one press yield the DragSourceContext,
			// with the desktop's drag and drop handler as its listener.
			DragGestureRecognizer recognizer = desktop.getDragSource().createDefaultDragGestureRecognizer(dragged, DnDConstants.ACTION_MOVE,
					desktop.getDragDrop());
			MouseEvent press = new MouseEvent(dragged, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false,
					MouseEvent.BUTTON1);
			DragGestureEvent gesture = new DragGestureEvent(recognizer, DnDConstants.ACTION_MOVE, new Point(5, 5), List.of(press));
			DragSourceContext context = new DragSourceContext(gesture, null, null, null, desktop.getDragDrop(), desktop.getDragDrop());
			// The transferable hands back the DragSourceContext under the JVM-local flavor, and
			// the dragged component can be read from that context.
			DataFlavor local = new DataFlavor("application/x-java-jvm-local-objectref");
			Transferable transfer = new Transferable() {
				public DataFlavor[] getTransferDataFlavors() {return new DataFlavor[] {local};}
				public boolean isDataFlavorSupported(DataFlavor flavor) {return flavor.isMimeTypeEqual(local);}
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
					return context;
				}
			};
			// dragOver runs before drop, so the preview is worked out for this point; the drop
			// then places the panel or group as that preview shows.
			desktop.getDragDrop().dragOver(new DropTargetDragEvent(target.getDropTarget().getDropTargetContext(), at, DnDConstants.ACTION_MOVE,
					DnDConstants.ACTION_MOVE) {
				public Transferable getTransferable() {return transfer;}
				// The accept, reject and dropComplete calls do nothing, so the events need no real
				// drag session behind them.
				public void acceptDrag(int action) {}
				public void rejectDrag() {}
			});
			desktop.getDragDrop().drop(new DropTargetDropEvent(target.getDropTarget().getDropTargetContext(), at, DnDConstants.ACTION_MOVE,
					DnDConstants.ACTION_MOVE) {
				public Transferable getTransferable() {return transfer;}
				public void acceptDrop(int action) {}
				public void dropComplete(boolean success) {}
			});
		});
	}

	@Test
	public void dropsPlacePanelsAndGroupsWhereTheirPreviewShows() throws Exception {
		CGroup infoGroup = INFO.getParentGroup();
		CDock right = infoGroup.getParentDock();

		// a tab on the strip above a group becomes a new group above it
		drop(infoGroup.getTab(COLOR), infoGroup, new Point(20, 4));
		CGroup colorGroup = COLOR.getParentGroup();
		assertNotSame(infoGroup, colorGroup);
		assertSame(right, colorGroup.getParentDock());
		// y = 4 in the drop falls on the Info group's tab strip, and z order 0 means the new group
		// comes first in the right dock.
		assertEquals(0, right.getComponentZOrder(colorGroup));

		// a tab on the strip between a dock's groups becomes a new group of that dock
		CGroup framesGroup = FRAMES.getParentGroup();
		// Five pixels above the Info group lies the strip between the right dock's groups, and
		// Frames becomes a third group there.
		drop(framesGroup.getTab(FRAMES), right, new Point(infoGroup.getX() + 20, infoGroup.getY() - 5));
		assertSame(right, FRAMES.getParentGroup().getParentDock());
		assertNotSame(colorGroup, FRAMES.getParentGroup());
		assertNotSame(infoGroup, FRAMES.getParentGroup());
		assertEquals(3, right.getGroupCount());

		// a group on another group's body merges into it
		CGroup moved = FRAMES.getParentGroup();
		// y = 60 lies in the Info group's body below its strip, so the whole Frames group merges
		// into it.
		drop(moved, infoGroup, new Point(20, 60));
		assertSame(infoGroup, FRAMES.getParentGroup());

		// a tab on its own strip changes places with the tab under it
		CTab tab = infoGroup.getTab(FRAMES);
		CTab other = infoGroup.getTab(INFO);
		int index = tab.getIndex();
		// dragTabStart marks the tab as dragged within its own pane before the drop.
		TestApp.edt(() -> infoGroup.getTabPane().dragTabStart(tab, new Point(5, 5)));
		// The point is the other tab's centre, shifted by the tab pane's x into group coordinates.
		// Afterwards the other tab holds the dragged tab's old index.
		drop(tab, infoGroup, new Point(other.getX() + infoGroup.getTabPane().getX() + other.getWidth() / 2, other.getY() + 8));
		assertEquals(index, other.getIndex());
	}

	@Test
	public void sideDocksResizeByTheirHeaderHandle() throws Exception {
		CDock right = INFO.getParentDock();
		// The dock is painted once into an offscreen image before the mouse events.
		TestApp.edt(() -> right.paint(new BufferedImage(right.getWidth(), right.getHeight(), BufferedImage.TYPE_INT_ARGB).getGraphics()));
		int width = right.getWidth();
		TestApp.edt(() -> {
			Point screen = right.getLocationOnScreen();
			// Press at x 10, then drag and release at x -30: that is 40 pixels to the left, and
			// the right dock widens by those 40.
			right.dispatchEvent(new MouseEvent(right, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 8, screen.x + 10, screen.y + 8, 1, false,
					MouseEvent.BUTTON1));
			right.dispatchEvent(new MouseEvent(right, MouseEvent.MOUSE_DRAGGED, 0, 0, -30, 8, screen.x - 30, screen.y + 8, 0, false,
					MouseEvent.BUTTON1));
			right.dispatchEvent(new MouseEvent(right, MouseEvent.MOUSE_RELEASED, 0, 0, -30, 8, screen.x - 30, screen.y + 8, 1, false,
					MouseEvent.BUTTON1));
		});
		assertEquals(width + 40, right.getWidth());
	}

	private static JTable table(String name) {
		for (JTable table : TestApp.all(CDesktop.PANEL_INFO, JTable.class))
			if (((CTableModel) table.getModel()).getName().equals(name)) return table;
		throw new AssertionError(name);
	}

	private static int row(JTable table, String name) {
		// Column 0 holds the row labels, such as Name or Palette.
		for (int i = 0; i < table.getRowCount(); i++) if (name.equals(table.getValueAt(i, 0))) return i;
		throw new AssertionError(name);
	}

	@Test
	public void theInfoPanelRenamesBanksSwapsAssetsAndCollapses() throws Exception {
		int[] colors = TestFiles.colors(16);
		int[] reversed = new int[16];
		// reversed is colors back to front, so reversed[1] is colors[14].
		for (int i = 0; i < 16; i++) reversed[i] = colors[15 - i];
		// first.nclr has two banks, colors then reversed; second.nclr has only reversed.
		File first = TestApp.write(dir, "first.nclr", TestFiles.nclrBanks(3, colors, reversed));
		File second = TestApp.write(dir, "second.nclr", TestFiles.nclr(3, reversed));
		int[] pixels = new int[64];
		for (int i = 0; i < 64; i++) pixels[i] = i % 16;
		File tiles = TestApp.write(dir, "info.ncgr", TestFiles.ncgr(3, 1, 1, pixels));
		TestApp.edt(() -> Loader.add(first));
		CFrame palette = TestApp.selected();

		JTable bank = table("Bank Information");
		TestApp.edt(() -> {
			// Edits the value column of the Name row in the bank table.
			bank.editCellAt(row(bank, "Name"), 1);
			JTextField field = (JTextField) bank.getEditorComponent();
			field.setText("renamed");
			// selecting the text, as Shift+Home does, keeps it
			field.selectAll();
			// A Shift+Home release after selectAll must leave the typed text in place for
			// stopCellEditing to commit.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, KeyEvent.SHIFT_DOWN_MASK, KeyEvent.VK_HOME, KeyEvent.CHAR_UNDEFINED));
			bank.getCellEditor().stopCellEditing();
		});
		assertEquals("renamed", ((DPalette) palette.getFormat()).getSelected().getName());
		// The toolbar combo lists banks as the index, a colon and the name.
		assertEquals("0: renamed", TestApp.find(palette.getToolBar(), JComboBox.class).getItemAt(0).toString());

		TestApp.edt(() -> Loader.add(second));
		TestApp.edt(() -> Loader.add(tiles));
		CFrame frame = TestApp.selected();
		// second.nclr was opened last, so the tiles take it as their palette, and pixel value 1 at
		// x = 1 shows reversed[1].
		assertEquals(0xFF000000 | reversed[1], TestApp.image(frame).getRGB(1, 0));
		JTable assets = table("Assets");
		TestApp.edt(() -> {
			// Choosing first.nclr in the Assets palette combo redraws the tiles with that file's
			// first bank, colors.
			assets.editCellAt(row(assets, "Palette"), 1);
			JComboBox<?> choice = (JComboBox<?>) assets.getEditorComponent();
			for (int i = 0; i < choice.getItemCount(); i++)
				if (choice.getItemAt(i).toString().equals("first.nclr")) choice.setSelectedIndex(i);
		});
		assertEquals(0xFF000000 | colors[1], TestApp.image(frame).getRGB(1, 0));
		// the toolbar's bank combo now lists first.nclr's two banks
		JComboBox<?> banks = TestApp.find(frame.getToolBar(), JComboBox.class);
		assertEquals(2, banks.getItemCount());
		TestApp.edt(() -> banks.setSelectedIndex(1));
		// Bank 1 of first.nclr is reversed, so pixel value 1 shows reversed[1] again.
		assertEquals(0xFF000000 | reversed[1], TestApp.image(frame).getRGB(1, 0));

		// File Information starts collapsed to its header
		Component header = table("File Information").getParent().getComponent(0);
		// A height of 22 pixels is the header alone; a release on the header expands the section.
		assertEquals(22, header.getParent().getHeight());
		TestApp.edt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertTrue(header.getParent().getHeight() > 22);
	}

	private static String setting(File file, String key) throws Exception {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			settings.load(in);
		}
		// Keys are looked up lower-cased, so Color.dock is read as color.dock.
		return settings.getProperty(key.toLowerCase());
	}

	@Test
	public void aMovedPanelIsSavedAndRestoredAtTheNextStart() throws Exception {
		// the Color panel into a new bar on the left
		CDock right = INFO.getParentDock();
		// A point 10 pixels inside the left edge of the docks' parent, at half its height, drops
		// Color into a new bar of dock 2, the left side.
		Point at = new Point(right.getParent().getX() + 10, right.getParent().getY() + right.getParent().getHeight() / 2);
		drop(INFO.getParentGroup().getTab(COLOR), desktop, at);
		assertEquals(2, COLOR.getDock());
		File saved = new File("settings.ini");
		assertEquals("2", setting(saved, "Color.dock"));

		// a second start in another folder, from a copy of the saved settings less the window's x
		File copy = new File(dir, "settings.ini");
		Files.copy(saved.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		List<String> lines = Files.readAllLines(copy.toPath());
		// With window-x taken out, its return shows that the new process has started and written
		// its settings.
		lines.removeIf(line -> line.startsWith("window-x="));
		Files.write(copy.toPath(), lines);
		// Starts the program with the same java binary and class path, working in dir so it reads
		// and writes the copy; its output goes to out.log.
		Process start = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), "ctool.Main").directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.log")).start();
		// Waits up to 200 times 50 ms (about 10 s) for window-x, then 500 ms more. The process is
		// destroyed in every case, so no second window stays open.
		try {
			// the window writes its x once it has laid itself out
			for (int i = 0; i < 200 && setting(copy, "window-x") == null; i++) Thread.sleep(50);
			Thread.sleep(500);
		} finally {
			start.destroy();
		}
		assertTrue("started", setting(copy, "window-x") != null);
		// Dock and bar read from the copy match the first run's, so the second start restored them
		// and saved them again.
		assertEquals("2", setting(copy, "Color.dock"));
		assertEquals(setting(saved, "Color.bar"), setting(copy, "Color.bar"));
	}
}
