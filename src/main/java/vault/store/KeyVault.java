/*
 * Holds a local symmetric key and iv, loaded from a dedicated key database or created there on
 * first use, where the stored key is encrypted under the KeyStore master key. The constructor
 * fetches the pair once. encrypt, encryptChars, decrypt and decryptToString all pass that same key
 * and iv to KeyStore, and hashKey uses the key for an HMAC. rotateKeys re-encrypts the stored key
 * under a new master key while keeping both the local key and the iv, so data encrypted earlier
 * stays readable.
 */
package vault.store;

import org.apache.commons.codec.digest.HmacUtils;
import org.pmw.tinylog.Logger;

import app.storage.pool.DatabaseManager;
import t3.app.storage.record.BytePair;
import t3.core.storage.session.DatabaseSession;
import t3.core.storage.welnerel.KeyRecordStore;
import t3.utils.keystore.DecryptionParams;
import t3.utils.keystore.EncryptionParams;
import t3.utils.keystore.KeyStore;

public class KeyVault {
    /**
     * Names the database acquired for the key record and, with ".db" appended, forms dbFileName.
     */
    private static final String keyAlias = "c";

    public static final String dbFileName = keyAlias + ".db";

    /**
     * The decrypted local key, used both as the cipher key and as the HMAC key.
     */
    private final byte[] macKey;

    /**
     * The iv stored with the local key; every encrypt and decrypt call of this instance reuses it.
     */
    private final byte[] iv;

    /**
     * pair[0] is the local key and pair[1] the iv, in the order loadOrCreateKeys returns them.
     */
    public KeyVault() throws CryptoException {
        byte[][] pair = loadOrCreateKeys();
        this.macKey = pair[0];
        this.iv = pair[1];
    }

    public byte[] encrypt(byte[] plainData) {
        var params = new EncryptionParams()
                .data(plainData)
                .iv(iv)
                .key(macKey);

        return KeyStore.getInstance().encrypt(params);
    }

    public byte[] encryptChars(char[] plainChars) {
        return KeyStore.getInstance().encryptChars(plainChars, iv, macKey);
    }

    /**
     * Any exception thrown by KeyStore during decryption is wrapped in CryptoException.
     */
    public byte[] decrypt(byte[] encryptedData) throws CryptoException {
        try {
            var params = new DecryptionParams()
                    .data(encryptedData)
                    .iv(iv)
                    .key(macKey);

            return KeyStore.getInstance().decrypt(params);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Decrypts, then converts the bytes to chars through KeyStore.toChars before building the
     * String.
     */
    public String decryptToString(byte[] encryptedData) throws CryptoException {
        try {
            var params = new DecryptionParams()
                    .data(encryptedData)
                    .iv(iv)
                    .key(macKey);

            var plainData = KeyStore.getInstance().decrypt(params);
            var chars = KeyStore.getInstance().toChars(plainData);
            return new String(chars);
        } catch (Exception e) {
            throw new CryptoException(e);
        }
    }

    /**
     * Hex HmacMD5 of the name keyed with the local key; HMAC always maps the same name to the same
     * string, which lets PathIndex and idCache use it as a key.
     */
    public String hashKey(String keyValue) {
        return new HmacUtils("HmacMD5", macKey).hmacHex(keyValue);
    }

    // The local key is stored encrypted with the master key; it is created on first use.
    private byte[][] loadOrCreateKeys() throws CryptoException {
        try {
            var executor = new DatabaseSession(DatabaseManager.acquire(KeyVault.keyAlias));
            var query = new KeyRecordStore(executor);

            // ensureTable runs before findKey, so findKey has a table to read even on the first
            // run.
            executor.execute(() -> query.ensureTable());

            var existingIv = executor.execute(query::findKey);
            if (existingIv.isPresent()) {
                // The stored pair holds the encrypted local key first and, second, the iv used
                // both to encrypt it and for all later data.
                BytePair pair = existingIv.get();
                var pairIv = pair.getSecond();
                var params = new DecryptionParams()
                        .data(pair.getFirst())
                        .iv(pairIv)
                        .key(KeyStore.getInstance().getMasterKey());

                var localKey = KeyStore.getInstance().decrypt(params);
                return new byte[][] { localKey, pairIv };
            } else {
                // First use: generate a key and an iv, store the key encrypted under the master
                // key with that iv, and return the key in its plain form.
                var store = KeyStore.getInstance();
                var localKey = store.generateKey();
                var newIv = store.generateIv();
                var encrypted = store.encrypt(new EncryptionParams()
                        .data(localKey)
                        .iv(newIv)
                        .key(store.getMasterKey()));

                executor.execute(() -> query.insertKey(new BytePair(encrypted, newIv)));
                return new byte[][] { localKey, newIv };
            }
        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }
    }

    // Re-encrypts the stored local key from the old master key to the new one.
    public static void rotateKeys(KeyStore oldKeys, KeyStore newKeyAlias) throws CryptoException {
        // Reads the key with the old KeyStore's master key and writes it back encrypted with the
        // new KeyStore's master key.
        try {
            var executor = new DatabaseSession(DatabaseManager.acquire(KeyVault.keyAlias));
            var query = new KeyRecordStore(executor);

            var tables = executor.execute(query::listTables);
            // If the key table named by this literal does not exist, there is nothing to rotate
            // and the method returns without error.
            if (!tables.contains("ektn")) {
                return;
            }

            var existingIv = executor.execute(query::findKey);
            if (existingIv.isPresent()) {
                BytePair pair = existingIv.get();
                var pairIv = pair.getSecond();
                var params = new DecryptionParams()
                        .data(pair.getFirst())
                        .iv(pairIv)
                        .key(oldKeys.getMasterKey());

                var localKey = oldKeys.decrypt(params);
                // The same iv is reused, so the pair written back differs only in its encrypted
                // key.
                var encrypted = newKeyAlias.encrypt(new EncryptionParams()
                        .data(localKey)
                        .iv(pairIv)
                        .key(newKeyAlias.getMasterKey()));

                // Delete and insert run in a single execute call, so the old record is replaced by
                // the new one in one task.
                executor.execute(() -> {
                    query.deleteKey();
                    query.insertKey(new BytePair(encrypted, pairIv));
                });
            } else {
                // A table with no key row is treated as an error and reaches the caller as
                // CryptoException.
                throw new RuntimeException("No encryption key was found");
            }
        } catch (Exception e) {
            Logger.error(e);
            throw new CryptoException(e);
        }
    }
}
