package ctool;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import util.gui.CFrameBox;
import util.gui.frames.CFrame;

/**
 * Test helper: starts the program once per test run, as its start does, and runs steps on the
 * Swing event thread.
 */
public class TestApp {

	public interface Step {
		void run() throws Exception;
	}

	/** The file given on the command line at the start. */
	public static File start;

	public static synchronized CWindow window() throws Exception {
		if (Main.getWindow() == null) {
			start = write(Files.createTempDirectory("start").toFile(), "start.nclr", TestFiles.nclr(3, TestFiles.colors(16)));
			Main.main(new String[] {start.getPath()});
		}
		return Main.getWindow();
	}

	public static CFrameBox frameBox() throws Exception {
		return window().getDesktop().getFrameBox();
	}

	public static CFrame selected() throws Exception {
		return frameBox().getSelected();
	}

	public static void edt(Step step) throws Exception {
		Exception[] failure = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) throw failure[0];
		// lets the events the step queued (layout, resize) run too
		EventQueue.invokeAndWait(() -> {});
		EventQueue.invokeAndWait(() -> {});
	}

	public static File write(File dir, String name, byte[] data) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}
}
