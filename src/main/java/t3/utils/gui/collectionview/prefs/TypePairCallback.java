/*
 * Callback that receives two key stores and may throw any exception.
 */
package t3.utils.gui.collectionview.prefs;

import t3.utils.keystore.KeyStore;

public interface TypePairCallback {
    void handle(KeyStore keyStore1, KeyStore keyStore2) throws Exception;
}
