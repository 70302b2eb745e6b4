package t3.utils.preferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.utils.AppDataLocations;

/**
 * A named group of the user's settings, kept as a properties file in the settings folder
 * ("NAME.properties"). A section ({@link #getSection}) is a group within the same file, its keys
 * prefixed with the section name. Changes are written by {@link #save()}.
 */
public class PropertyStore {

	private final Path file;
	private final Properties properties;
	private final String prefix;

	private PropertyStore(Path file, Properties properties, String prefix) {
		this.file = file;
		this.properties = properties;
		this.prefix = prefix;
	}

	/**
	 * The store of the given name, loaded from its file if there is one.
	 */
	public static PropertyStore forName(String name) {
		Path file = AppDataLocations.resolve(name + ".properties");
		Properties properties = new Properties();
		if (Files.isRegularFile(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				properties.load(in);
			} catch (IOException e) {
				Logger.warn(e, "Could not read the settings file {}", file);
			}
		}
		return new PropertyStore(file, properties, "");
	}

	/**
	 * The group of settings of the given name within this store; saving either saves both.
	 */
	public PropertyStore getSection(String name) {
		return new PropertyStore(file, properties, prefix + name + ".");
	}

	/**
	 * Writes the whole file.
	 */
	public void save() {
		synchronized (properties) {
			try {
				Files.createDirectories(file.getParent());
				try (OutputStream out = Files.newOutputStream(file)) {
					properties.store(out, null);
				}
			} catch (IOException e) {
				Logger.error(e, "Could not write the settings file {}", file);
			}
		}
	}

	/**
	 * @return the value, or {@code defaultValue} when there is none
	 */
	public String getProperty(String key, String defaultValue) {
		return properties.getProperty(prefix + key, defaultValue);
	}

	/**
	 * Sets the value, or removes it for null; nothing is written until {@link #save()}.
	 */
	public void storeProperty(String key, String value) {
		if (value == null) {
			properties.remove(prefix + key);
		} else {
			properties.setProperty(prefix + key, value);
		}
	}

	public String getString(String key) {
		return getProperty(key, null);
	}

	public String getValue(String key) {
		return getString(key);
	}

	public String get(String key) {
		return getString(key);
	}

	public void put(String key, String value) {
		storeProperty(key, value);
	}

	/**
	 * @return the stored number, or {@code defaultValue} when there is none or it is no number
	 */
	public int getInt(String key, int defaultValue) {
		String value = getString(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void putInt(String key, int value) {
		storeProperty(key, Integer.toString(value));
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public void putBoolean(String key, boolean value) {
		storeProperty(key, Boolean.toString(value));
	}

	/**
	 * Shows the description stored under the key as the control's tooltip (the group provides the
	 * descriptions of option buttons); a key without one leaves the tooltip as it is.
	 */
	public void bind(Control control, String key) {
		String description = getString(key);
		if (description != null) {
			control.setToolTipText(description);
		}
	}

	/**
	 * The stored width of the named column, or {@code defaultWidth}.
	 */
	public int resolveWidth(String column, int defaultWidth) {
		return getInt("width." + column, defaultWidth);
	}

	public void saveWidth(String column, int width) {
		putInt("width." + column, width);
	}
}
