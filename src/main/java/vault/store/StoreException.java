/*
 * Checked exception that EncryptedCache uses to wrap storage and crypto failures, or to carry a
 * plain message.
 */
package vault.store;

public class StoreException extends Exception {

    public StoreException(Throwable cause) {
        super(cause);
    }

    public StoreException(String message) {
        super(message);
    }
}
