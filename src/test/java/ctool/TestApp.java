package ctool;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: starts the program once per test run, as its start does, and runs steps on the
 * Swing event thread.
 */
public class TestApp {

	public interface Step {
		void run() throws Exception;
	}

	public static synchronized CWindow window() throws Exception {
		if (Main.getWindow() == null) Main.main(new String[0]);
		return Main.getWindow();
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
	}

	public static File write(File dir, String name, byte[] data) throws IOException {
		File file = new File(dir, name);
		Files.write(file.toPath(), data);
		return file;
	}
}
