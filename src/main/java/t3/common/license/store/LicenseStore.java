package t3.common.license.store;

import java.io.IOException;

/**
 * Where licence keys are kept, each under a store key ("license", "trial", ...).
 */
public interface LicenseStore
{
	/** The text stored under the key, or null when there is none. */
	String load(String key);

	void save(String key, String value) throws IOException;

	void delete(String key) throws IOException;
}
