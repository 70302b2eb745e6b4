/*
 * Stores an AI helper API key encrypted under the default key store and a proxy password in the
 * preferences, switches to a key store derived from a password, and checks that both secrets read
 * back unchanged. The AI helper secrets are converted before the new store is activated, the
 * preferences' password store after it. The app.dataDir property points at a new temporary
 * directory for the whole class and is restored afterwards.
 */
package t3.eldanex.gui.onboarding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import t3.eldanex.gui.ai.AiHelperState;
import t3.utils.connman.aihelper.AiHelperAccount;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.preferences.AppPreferences;
import t3.utils.security.secrets.ProtectedPassword;

/**
 * The welcome tab's switch to a cryptographic key store re-encrypts the secrets the preferences
 * keep: the AI helper's key and the proxy password.
 */
class KeyStoreSwitchTest {

	/**
	 * The app.dataDir value before the tests, null when it was unset, so it can be put back or
	 * cleared.
	 */
	static String previousDir;

	@BeforeAll
	static void useTemporaryDataDir() throws Exception {
		previousDir = System.getProperty("app.dataDir");
		// A fresh temporary directory, created before any test touches the preferences.
		Path dir = Files.createTempDirectory("keystore-switch");
		System.setProperty("app.dataDir", dir.toString());
	}

	@AfterAll
	static void restoreDataDir() {
		// the secrets are encrypted under a key store that is no longer active once reset
		AppPreferences preferences = AppPreferences.getInstance();
		AiHelperAccount account = preferences.getOpenAiSettings();
		// Empty secrets replace the stored ones before the property is restored and the key store
		// reset.
		account.setApiKey(new EncryptedSecret());
		preferences.setAiHelperAccount(account);
		preferences.getProxySettings().setPassword(new ProtectedPassword(null));
		if (previousDir == null) {
			System.clearProperty("app.dataDir");
		} else {
			System.setProperty("app.dataDir", previousDir);
		}
		// The reset comes last, after the data directory is back to its earlier value.
		KeyStore.reset();
	}

	@Test
	void secretsAreReadableUnderTheNewKeyStoreOnly() throws Exception {
		KeyStore oldStore = KeyStore.getDefault();
		// The default store is made active before any secret is stored.
		KeyStore.activate(oldStore);
		AppPreferences preferences = AppPreferences.getInstance();
		AiHelperAccount account = preferences.getOpenAiSettings();
		// The API key is encrypted explicitly under the old store.
		account.setApiKey(new EncryptedSecret("sk-test".toCharArray(), oldStore, false));
		preferences.setAiHelperAccount(account);
		preferences.getProxySettings().setPassword(new ProtectedPassword("secret".toCharArray()));

		// The new store is derived from the password master.
		KeyStore newStore = KeyStore.fromPassword("master".toCharArray());
		AiHelperState.convertPasswords(oldStore, newStore);
		KeyStore.activate(newStore);
		preferences.getPasswordStore().convertPasswords(oldStore, newStore);

		assertEquals("sk-test", preferences.getOpenAiSettings().getApiKey().asString());
		StringBuilder proxyPassword = new StringBuilder();
		// The password is reached only through a callback on its characters, collected here into a
		// builder.
		preferences.getProxySettings().getPassword().useCharArray(proxyPassword::append);
		assertEquals("secret", proxyPassword.toString());
		// Nothing is stored for the service whose key was never set.
		assertFalse(preferences.getAzureSettings().getApiKey().hasContent());
	}
}
