package app.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

/**
 * Reads and writes the settings files that hold a map of plain values (texts, numbers, booleans,
 * ids, lists and maps of them), such as the history and bookmark stores. The values keep their
 * types, so an Integer reads back as an Integer and a Long as a Long.
 */
public final class SettingsMapStore {

	private static final SettingsMapStore INSTANCE = new SettingsMapStore();

	private final XStream xstream = new XStream();

	private SettingsMapStore() {
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypeHierarchy(Map.class);
		xstream.allowTypeHierarchy(java.util.Collection.class);
		xstream.allowTypes(new Class[] { String.class, java.util.UUID.class });
	}

	public static SettingsMapStore getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the map stored in the file, or null when there is no file or it can't be read
	 */
	public synchronized Map readMap(Path file) {
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try (InputStream in = Files.newInputStream(file)) {
			Object value = xstream.fromXML(in);
			return value instanceof Map ? (Map) value : null;
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Could not read the settings file {}", file);
			return null;
		}
	}

	/**
	 * Replaces the file with the map; a failed write leaves the old file.
	 *
	 * @return whether the file was written
	 */
	public synchronized boolean writeMap(Path file, Map map) {
		try {
			Files.createDirectories(file.getParent());
			Path temp = Files.createTempFile(file.getParent(), file.getFileName().toString(), ".tmp");
			try (OutputStream out = Files.newOutputStream(temp)) {
				xstream.toXML(map, out);
			}
			Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException | RuntimeException e) {
			Logger.error(e, "Could not write the settings file {}", file);
			return false;
		}
	}
}
