package t3.utils.connman.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import app.utils.AppDataLocations;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.keystore.dialog.KeyStoreManager;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * The file of the saved SQL connections as a whole, for the key store: whether a key store can
 * decrypt their passwords, and clearing or re-encrypting them all when the key store changes.
 */
public class CryptoConnectionStore {

    static final String FILE_NAME = "sql-connections.xml";

    private final Shell shell;
    private final XStream xstream = new XStream();

    public CryptoConnectionStore() {
        this(null);
    }

    /**
     * @param shell where a failure to save is shown; without one it is only logged
     */
    public CryptoConnectionStore(Shell shell) {
        this.shell = shell;
        xstream.allowTypesByWildcard(new String[] { "app.**", "t3.**", "convert.**" });
        SqlConnectionInfo.registerConverters(xstream);
    }

    private Path file() {
        return AppDataLocations.resolve(FILE_NAME);
    }

    public boolean hasFiles() {
        return Files.isRegularFile(file());
    }

    /**
     * @return the saved connections, or null when the file cannot be read
     */
    @SuppressWarnings("unchecked")
    private List<SqlConnectionInfo> load() {
        if (!hasFiles()) {
            return new ArrayList<>();
        }
        try (InputStream in = Files.newInputStream(file())) {
            return new ArrayList<>((List<SqlConnectionInfo>) xstream.fromXML(in));
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read the SQL connections");
            return null;
        }
    }

    private void save(List<SqlConnectionInfo> connections) {
        try (OutputStream out = Files.newOutputStream(file())) {
            xstream.toXML(connections, out);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not write the SQL connections");
            if (shell != null) {
                DialogUtils.showError(shell, "SQL Connections", "Could not save the SQL connections.", e);
            }
        }
    }

    /**
     * Whether every stored password decrypts with the key store.
     */
    public boolean canDecrypt(KeyStore keyStore) {
        List<SqlConnectionInfo> loaded = load();
        if (loaded == null) {
            return true;
        }
        for (SqlConnectionInfo connection : loaded) {
            EncryptedSecret password = connection.getPassword();
            if (password == null || password.getCipherText().length == 0) {
                continue;
            }
            try {
                keyStore.decrypt(password.getCipherText(), password.getIv());
            } catch (Exception e) {
                Logger.debug(e, "SQL connection password does not decrypt with the key store");
                return false;
            }
        }
        return true;
    }

    public void clearPasswords() {
        if (!hasFiles()) {
            return;
        }
        List<SqlConnectionInfo> connections = load();
        if (connections == null) {
            return;
        }
        for (SqlConnectionInfo connection : connections) {
            connection.setPassword(new EncryptedSecret());
            if (connection.getSshTunnel() != null) {
                connection.getSshTunnel().clearPasswords();
            }
        }
        save(connections);
    }

    public void convertPasswords(KeyStore from, KeyStore to) {
        if (!hasFiles()) {
            return;
        }
        List<SqlConnectionInfo> connections = load();
        if (connections == null) {
            return;
        }
        for (SqlConnectionInfo connection : connections) {
            connection.setPassword(KeyStoreManager.convertSecret(connection.getPassword(), from, to));
            if (connection.getSshTunnel() != null) {
                connection.getSshTunnel().convertPasswords(from, to);
            }
        }
        save(connections);
    }

    /**
     * Ends the move to a private key store: the file is written once more, so nothing encrypted
     * with the old key store is left in it.
     */
    public void finalizeMigration() {
        if (hasFiles()) {
            List<SqlConnectionInfo> connections = load();
            if (connections != null) {
                save(connections);
            }
        }
    }
}
