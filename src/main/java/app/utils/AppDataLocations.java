package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.pmw.tinylog.Logger;

/**
 * Where the program keeps its data: the user's settings folder (the system property app.dataDir,
 * by default the folder .3T in the user's home) and the files in it.
 */
public class AppDataLocations {

	private AppDataLocations() {
	}

	private static Path dataDirPath() {
		String dir = System.getProperty("app.dataDir");
		return dir != null ? Paths.get(dir) : Paths.get(System.getProperty("user.home"), ".3T");
	}

	/**
	 * The settings folder; created when it does not exist yet.
	 */
	public static Path getDataDirectory() {
		Path dir = dataDirPath();
		if (!Files.isDirectory(dir)) {
			try {
				Files.createDirectories(dir);
			} catch (IOException e) {
				Logger.error(e, "Could not create the data directory {}", dir);
			}
		}
		return dir;
	}

	/**
	 * The settings folder, or null when it does not exist.
	 */
	public static Path findDataDir() {
		Path dir = dataDirPath();
		return Files.isDirectory(dir) ? dir : null;
	}

	/**
	 * The file of the given name in the settings folder.
	 */
	public static Path resolve(String fileName) {
		return getDataDirectory().resolve(fileName);
	}

	public static Path getPath(String fileName) {
		return resolve(fileName);
	}

	public static Path resolveDataFile(String fileName) {
		return resolve(fileName);
	}

	/**
	 * The licence file that an installer may leave in the settings folder.
	 */
	public static Path getLicenseFile() {
		return resolve("license.lic");
	}
}
