package t3.utils.keystore;

/**
 * Cipher modes for the key store. Only GCM detects altered ciphertext.
 */
public enum CipherMode {
    AES_CBC, // no integrity check
    AES_GCM, // integrity check
}
