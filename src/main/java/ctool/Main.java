package ctool;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import util.Settings;

/**
 * Program start: reads the saved settings, builds the window and opens each file named on the
 * command line that exists.
 */
public class Main {

	private static CWindow window;

	public static CWindow getWindow() {
		return window;
	}

	public static void main(String[] args) throws InterruptedException, InvocationTargetException {
		Settings.loadSettings();
		EventQueue.invokeAndWait(() -> window = new CWindow());
		for (String file : args) if (new File(file).exists()) EventQueue.invokeAndWait(() -> Loader.add(file));
	}
}
