package t3.utils.connman.store;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppDataLocations;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.keystore.dialog.KeyStoreManager;

/**
 * The secrets of the saved MongoDB connections as a whole: whether a key store can decrypt them,
 * and clearing or re-encrypting them all when the key store changes.
 */
public class ConnectionFileStore {

    static final String FILE_NAME = "connections.xml";

    private final Shell shell;
    private final boolean interactive;

    /**
     * @param interactive whether a failure to save is shown to the user (otherwise only logged)
     */
    public ConnectionFileStore(boolean interactive) {
        this(null, interactive);
    }

    public ConnectionFileStore(Shell shell, boolean interactive) {
        this.shell = shell;
        this.interactive = interactive;
    }

    /**
     * Whether connections have been saved at all.
     */
    public boolean hasFiles() {
        return Files.isRegularFile(AppDataLocations.resolve(FILE_NAME));
    }

    /**
     * Whether every stored secret decrypts with the key store.
     */
    public boolean canDecrypt(KeyStore keyStore) {
        return ConnectionManager.getInstance().getConnections().stream().allMatch(c ->
            canDecrypt(c.getPassword(), keyStore) && canDecrypt(c.getSshPassword(), keyStore)
                && canDecrypt(c.getSshPkPassphrase(), keyStore) && canDecrypt(c.getClientCertPassword(), keyStore));
    }

    private static boolean canDecrypt(EncryptedSecret secret, KeyStore keyStore) {
        if (secret == null || secret.getCipherText().length == 0) {
            return true;
        }
        try {
            keyStore.decrypt(secret.getCipherText(), secret.getIv());
            return true;
        } catch (Exception e) {
            Logger.debug(e, "Secret does not decrypt with the key store");
            return false;
        }
    }

    /**
     * Removes every stored password and passphrase and saves the connections.
     */
    public void clearPasswords() {
        Map<UUID, Connection2> changed = new LinkedHashMap<>();
        ConnectionManager.getInstance().getConnections().stream().forEach(c -> {
            c.setPassword(new EncryptedSecret());
            c.setSshPassword(new EncryptedSecret(), new byte[0]);
            c.setSshPkPassphrase(new char[0], false);
            c.setClientCertPassword(new char[0], false);
            if (c.getSshTunnel() != null) {
                c.getSshTunnel().clearPasswords();
            }
            changed.put(c.getId(), c);
        });
        save(changed);
    }

    /**
     * Encrypts the stored passwords and passphrases again, from the old key store to the new one,
     * and saves the connections.
     */
    public void convertPasswords(KeyStore from, KeyStore to) {
        Map<UUID, Connection2> changed = new LinkedHashMap<>();
        ConnectionManager.getInstance().getConnections().stream().forEach(c -> {
            c.setPassword(KeyStoreManager.convertSecret(c.getPassword(), from, to));
            EncryptedSecret sshPassword = KeyStoreManager.convertSecret(c.getSshPassword(), from, to);
            c.setSshPassword(sshPassword, sshPassword == null ? null : sshPassword.getIv());
            c.setSshPkPassphrase(KeyStoreManager.convertSecret(c.getSshPkPassphrase(), from, to));
            c.setClientCertPassword(KeyStoreManager.convertSecret(c.getClientCertPassword(), from, to));
            if (c.getSshTunnel() != null) {
                c.getSshTunnel().convertPasswords(from, to);
            }
            changed.put(c.getId(), c);
        });
        save(changed);
    }

    /**
     * Ends the move to a private key store: the connections are saved once more, so that nothing
     * encrypted with the old key store is left in the file.
     */
    public void finalizeMigration() {
        Map<UUID, Connection2> all = new LinkedHashMap<>();
        ConnectionManager.getInstance().getConnections().stream().forEach(c -> all.put(c.getId(), c));
        save(all);
    }

    private void save(Map<UUID, Connection2> connections) {
        try {
            ConnectionManager.getInstance().getConnections().replaceAll(connections);
        } catch (RuntimeException e) {
            Logger.error(e, "Could not save the connections");
            if (interactive && shell != null) {
                DialogUtils.showError(shell, "Connections", "Could not save the connections.", e);
            }
        }
    }
}
