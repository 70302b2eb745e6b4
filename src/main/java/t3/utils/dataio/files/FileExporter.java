package t3.utils.dataio.files;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import t3.eldanex.gui.scripts.ScriptJobUnit;

/**
 * Writes the script of an IntelliShell script unit to a file of its own in a directory.
 */
public final class FileExporter {

	private FileExporter() {
	}

	/**
	 * Writes the unit's script (UTF-8) to "&lt;unit id&gt;&lt;default extension&gt;" in the directory,
	 * replacing a file of that name.
	 *
	 * @return the path of the written file
	 */
	public static Path export(Path directory, ScriptJobUnit unit) {
		Path file = directory.resolve(unit.getUnitId() + unit.getDefaultExtension());
		String script = unit.getScript() == null ? "" : unit.getScript();
		try {
			return Files.writeString(file, script, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
