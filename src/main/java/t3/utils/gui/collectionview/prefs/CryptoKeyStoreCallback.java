/*
 * Callback given both the previous and the current key store. It may throw any exception.
 */
package t3.utils.gui.collectionview.prefs;

import t3.utils.keystore.KeyStore;

public interface CryptoKeyStoreCallback {
    void handle(KeyStore previousKeyStore, KeyStore currentKeyStore) throws Exception;
}
