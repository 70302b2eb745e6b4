/*
 * Exercises KeyStore against a temporary data folder named through the app.dataDir property. A
 * private store made with a password opens only with that password and decrypts what it encrypted.
 * The default store reads back the same key on a second load, and its secrets cannot be decrypted
 * with a private store's key. Clearing passwords also leaves an unreadable SQL connections file
 * untouched.
 */
package t3.utils.keystore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.utils.connman.store.CryptoConnectionStore;

class KeyStoreTest {

    @TempDir
    Path dataDir;

    @BeforeEach
    void useTempDataDir() {
        // The data folder points at this test's own temporary directory before KeyStore.reset, so
        // no test starts with the files of another.
        System.setProperty("app.dataDir", dataDir.toString());
        KeyStore.reset();
    }

    @AfterEach
    void clear() {
        System.clearProperty("app.dataDir");
        KeyStore.reset();
    }

    @Test
    void privateStoreOpensOnlyWithItsPassword() throws Exception {
        KeyStore created = KeyStore.createPrivate("secret".toCharArray());
        byte[] iv = created.generateIv();
        byte[] cipher = created.encrypt("pa55".toCharArray(), iv);

        KeyStore opened = KeyStore.openPrivate("secret".toCharArray());
        assertEquals(KeyStoreMode.PrivateKeyStore, opened.getMode());
        assertArrayEquals("pa55".toCharArray(), opened.decrypt(cipher, iv));

        // A wrong password fails with a GeneralSecurityException instead of returning a store.
        assertThrows(GeneralSecurityException.class, () -> KeyStore.openPrivate("wrong".toCharArray()));
    }

    @Test
    void clearingThePasswordsLeavesASqlConnectionsFileThatCannotBeRead() throws Exception {
        Path file = dataDir.resolve("sql-connections.xml");
        // The file holds malformed XML. The assertion below checks that clearPasswords leaves its
        // text exactly as written.
        Files.writeString(file, "<list><broken");

        new CryptoConnectionStore().clearPasswords();
        assertEquals("<list><broken", Files.readString(file));
    }

    @Test
    void defaultStoreKeepsItsKeyAndRejectsOtherKeys() throws Exception {
        KeyStore first = KeyStore.getDefault();
        byte[] iv = first.generateIv();
        byte[] cipher = first.encrypt("x".toCharArray(), iv);

        // a second load reads the same key from the settings folder
        assertArrayEquals("x".toCharArray(), KeyStore.getDefault().decrypt(cipher, iv));
        // a secret of the default store cannot be read with a private store's key
        KeyStore other = KeyStore.createPrivate("pw".toCharArray());
        assertThrows(IllegalStateException.class, () -> other.decrypt(cipher, iv));
    }
}
