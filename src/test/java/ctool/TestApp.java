package ctool;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

import util.gui.CButtonBox;
import util.gui.CFrameBox;
import util.gui.frames.CFrame;
import util.gui.frames.FImageRender;
import util.struct.DPalette;

/**
 * Test helper: starts the program once per test run, as its start does, and runs steps on the
 * Swing event thread.
 */
public class TestApp {

	public interface Step {
		void run() throws Exception;
	}

	/** The files given on the command line at the start: one that opens and, before it, one that does not exist. */
	public static File start, missing;

	public static synchronized CWindow window() throws Exception {
		if (Main.getWindow() == null) {
			// each run starts from the default layout
			new File("settings.ini").delete();
			start = write(folder(), "start.nclr", TestFiles.nclr(3, TestFiles.colors(16)));
			missing = new File(start.getParentFile(), "nosuch.nclr");
			Main.main(new String[] {missing.getPath(), start.getPath()});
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

	/** Clicks the frame box's close button, which closes the selected frame. */
	public static void closeSelected() throws Exception {
		edt(() -> ((JButton) find(frameBox(), CButtonBox.class).getComponent(0)).doClick());
	}

	/** Writes a file into dir and opens it as File > Open does; returns the selected frame. */
	public static CFrame open(File dir, String name, byte[] data) throws Exception {
		return open(write(dir, name, data));
	}

	/** Opens a file as File > Open does; returns the selected frame. */
	public static CFrame open(File file) throws Exception {
		window();
		edt(() -> Loader.add(file));
		return selected();
	}

	/** Whether two images have the same pixels. */
	public static boolean same(BufferedImage a, BufferedImage b) {
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y)) return false;
		return true;
	}

	/** The first component of this type, depth first. */
	public static <T> T find(Container container, Class<T> type) {
		List<T> found = all(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Every component of this type, depth first. */
	public static <T> List<T> all(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(all((Container) component, type));
		}
		return found;
	}

	/** The selected bank of a palette frame. */
	public static int[] bank(CFrame frame) {
		return ((DPalette) frame.getFormat()).getSelected().getColors();
	}

	/** The picture a frame's image view shows. */
	public static BufferedImage image(CFrame frame) {
		return find(frame, FImageRender.class).getImage();
	}

	/** A new folder for a test's files. */
	public static File folder() {
		try {
			return Files.createTempDirectory("ctool").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static File write(File dir, String name, byte[] data) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}
}
