/*
 * Checked exception that KeyVault uses to wrap failures in key loading, decryption and key
 * rotation.
 */
package vault.store;

public class CryptoException extends Exception {

    public CryptoException(Throwable cause) {
        super(cause);
    }
}
