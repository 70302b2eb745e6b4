/*
 * Writes a usage token signed with a freshly generated key into a temporary data directory. The
 * token store must then load nothing from it, and the licence manager must report no licence. It
 * also checks that a licence key that does not verify throws SecurityException, and that without a
 * licence a free-edition feature is off.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.license2.LicenseManager;
import t3.common.license2.UsageTokenStore;

/**
 * The licence checks stay in force: a usage token or licence key that the vendor did not sign is
 * refused, and with no licence the program runs as its free edition.
 */
class AppInfoLicenceTest {

	@TempDir
	static Path dataDir;

	@BeforeAll
	static void useTempDataDir() {
		// Set before the licence singletons are first used so that they read the temporary store;
		// the property is cleared after all tests.
		System.setProperty("app.dataDir", dataDir.toString());
	}

	@AfterAll
	static void restoreDataDir() {
		System.clearProperty("app.dataDir");
	}

	@Test
	void tokenSignedByAnotherKeyIsRefused() throws Exception {
		// A new RSA pair each run, so the signature is valid in itself but made by a key the
		// program cannot know.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		String body = "EDITION=ENTERPRISE\nHAS_LICENSE=true\n";
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(body.getBytes(StandardCharsets.UTF_8));
		// The token is the body followed by a signature line, all base64-encoded, and the
		// signature is computed over the body's UTF-8 bytes.
		String cert = Base64.getEncoder().encodeToString((body + "signature="
				+ Base64.getEncoder().encodeToString(signature.sign()) + "\n").getBytes(StandardCharsets.UTF_8));
		Properties stored = new Properties();
		stored.setProperty("usage_token", cert);
		// The same text goes in as both token and chain, so the chain offers no key other than the
		// foreign one.
		stored.setProperty("certificate_chain", cert);
		try (OutputStream out = Files.newOutputStream(dataDir.resolve("usage_token_store.properties"))) {
			stored.store(out, null);
		}

		// A well-formed but foreign signature yields null rather than an exception.
		assertNull(UsageTokenStore.getInstance().loadToken());
		// With the token refused, the licence falls back to none.
		assertTrue(LicenseManager.getInstance().getLicense().isNone());
	}

	@Test
	void licenceKeyThatDoesNotVerifyIsRefused() {
		assertThrows(SecurityException.class,
				() -> new t3.common.license.LicenseManager().findLicenseForKey("ABCD-EFGH-IJKL"));
	}

	@Test
	void withoutLicenceTheFreeEditionLocksFeatures() {
		// The licence is reloaded first, so the result does not rest on a licence cached by an
		// earlier test.
		AppInfo.reloadLicense();
		assertTrue(AppInfo.getLicense().isNone());
		assertFalse(AppInfo.hasFeature(Feature.COLLECTION_TAB));
	}
}
