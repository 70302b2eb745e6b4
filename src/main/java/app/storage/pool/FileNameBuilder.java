package app.storage.pool;

import vault.store.CryptoException;
import vault.store.KeyVault;
import app.utils.connman.OpenConnection;

/**
 * Generator class for consistent file names for an {@link OpenConnection} instance and a given operation string.
 */
public class FileNameBuilder {

    private  final OpenConnection settings;
    private final String suffix;

    /**
     *
     * @param settings  settings details object that will produce the name.
     * @param suffix   the operation suffix which indicates the operation that's supposed to be within the respected name.
     */
    public FileNameBuilder(OpenConnection settings, String suffix) {
        this.settings = settings;
        this.suffix = suffix;
    }

    /**
     * Builds a name for the specified connection name and suffix, which can be used as a filename
     * @return the generated name
     * @throws CryptoException if the name can't be generated
     */
    public String buildName() throws CryptoException {
        String connName = settings.getSettings().getName();
        KeyVault vault = new KeyVault();
        // The connection name and suffix are joined with no separator, so "ab"+"c" and "a"+"bc"
        // give the same input. The result depends only on the connection name and the suffix.
        String snapshotName = vault.hashKey(connName + suffix);
        return snapshotName;
    }



}
