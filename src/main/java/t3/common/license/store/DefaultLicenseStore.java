/*
 * Keeps licence keys in one properties file per edition. Load, save and delete each reread the
 * whole file, and save and delete write it back whole, under the instance's lock so calls on one
 * instance do not interleave. A missing file reads as empty, and a read failure is only logged.
 */
package t3.common.license.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import app.utils.AppDataLocations;
import app.utils.Edition;

/**
 * The licence store in the user's settings folder: one properties file per edition
 * ("licenses-enterprise.properties"), each store key a property.
 */
public class DefaultLicenseStore implements LicenseStore
{
	private final Path file;

	public DefaultLicenseStore(Edition edition)
	{
		this.file = AppDataLocations.resolve("licenses-" + edition.name().toLowerCase(Locale.ROOT) + ".properties");
	}

	@Override
	public synchronized String load(String key)
	{
		return read().getProperty(key);
	}

	@Override
	public synchronized void save(String key, String value) throws IOException
	{
		Properties properties = read();
		properties.setProperty(key, value);
		write(properties);
	}

	@Override
	public synchronized void delete(String key) throws IOException
	{
		Properties properties = read();
		// Writes only when the key was there, so deleting an absent key never creates or touches
		// the file.
		if (properties.remove(key) != null)
			write(properties);
	}

	private Properties read()
	{
		Properties properties = new Properties();
		if (Files.isRegularFile(file))
		{
			try (InputStream in = Files.newInputStream(file))
			{
				properties.load(in);
			}
			catch (IOException e)
			{
				Logger.warn(e, "Could not read the licence store {}", file);
			}
		}
		return properties;
	}

	private void write(Properties properties) throws IOException
	{
		// The settings folder may not exist yet; newOutputStream then truncates the file and
		// replaces its whole content.
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file))
		{
			properties.store(out, null);
		}
	}
}
