package t3.utils.keystore;

/**
 * Which key store encrypts the stored secrets: the built-in default one, or a private one opened
 * with the user's master password.
 */
public enum KeyStoreMode {
    DefaultKeyStore,
    PrivateKeyStore
}
