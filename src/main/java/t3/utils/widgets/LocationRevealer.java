package t3.utils.widgets;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;

import app.utils.Platform;

/**
 * Shows where an operation put its output: in the Finder or the File Explorer with the file
 * selected, or, elsewhere, the folder that holds it.
 */
public final class LocationRevealer {

	private LocationRevealer() {
	}

	/**
	 * The action that reveals the location; it throws UncheckedIOException when the file manager
	 * cannot be started.
	 */
	public static Runnable forLocation(Path location) {
		return () -> {
			try {
				if (Platform.isMac()) {
					new ProcessBuilder("open", "-R", location.toString()).start();
				} else if (Platform.isWindows()) {
					new ProcessBuilder("explorer.exe", "/select," + location).start();
				} else {
					Path folder = Files.isDirectory(location) ? location : location.getParent();
					Program.launch(folder.toString());
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		};
	}
}
