package t3.common.license3;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import app.utils.Edition;
import t3.common.license.License;
import t3.common.license.LicenseContext;
import t3.common.license.store.LicenseStore;

/**
 * Importing a licence key: a key that doesn't verify against the vendor's public key is refused
 * before anything is stored, so the program keeps running without a licence.
 */
class LicenseKeyImportTest {

	@Test
	void keyThatDoesNotVerifyIsRefusedAndNothingIsStored() {
		Map<String, String> stored = new HashMap<>();
		LicenseManager manager = new LicenseManager(LicenseContext.current(), Edition.CORE);
		manager.setLicenseStore(new LicenseStore() {
			@Override
			public String load(String key) {
				return stored.get(key);
			}

			@Override
			public void save(String key, String value) {
				stored.put(key, value);
			}

			@Override
			public void delete(String key) {
				stored.remove(key);
			}
		});
		String key = "AAAA-BBBB-CCCC-DDDD";

		assertFalse(manager.isValidLicenseKey(key));
		assertThrows(SecurityException.class, () -> manager.saveLicense(key));
		assertTrue(stored.isEmpty());
		assertFalse(manager.hasStoredLicense());
		assertSame(License.NONE, manager.getLicense());
	}
}
