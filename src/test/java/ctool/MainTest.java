/*
 * Checks the main window that TestApp starts: it is visible with its title, has a File, Window and
 * Help menu bar in that order, holds the main tool in the top tool box, and has three named
 * panels.
 */
package ctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.JMenuBar;

import org.junit.Test;

import util.gui.CDesktop;
import util.gui.CToolBox;

public class MainTest {

	@Test
	public void startShowsWindowWithMenusToolbarAndPanels() throws Exception {
		CWindow window = TestApp.window();
		assertTrue(window.isVisible());
		assertEquals("Console Tool 3.0", window.getTitle());
		JMenuBar bar = window.getJMenuBar();
		assertEquals(3, bar.getMenuCount());
		assertEquals("File", bar.getMenu(0).getText());
		assertEquals("Window", bar.getMenu(1).getText());
		assertEquals("Help", bar.getMenu(2).getText());
		CDesktop desktop = window.getDesktop();
		assertTrue(desktop.getToolBox().getTools(CToolBox.TOP).contains(CDesktop.TOOL_MAIN));
		for (String name : new String[] {"Info", "Frames", "Color"}) {
			assertNotNull(name, desktop.getPanel(name));
			// Each panel must be bound to the desktop that holds it.
			assertSame(desktop, desktop.getPanel(name).getDesktop());
		}
	}
}
