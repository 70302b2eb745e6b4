package app.storage;

/**
 * Unchecked exception of the history storage.
 */
public class StorageException extends RuntimeException {
}
