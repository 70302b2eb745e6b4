package app.utils.connman;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import app.sharing.ConnectionType;
import app.utils.AppDataLocations;
import app.utils.connman.events.ConnectionListeners;
import t3.sharing.cache.ResourceCache;
import t3.utils.gui.dialogs.DialogUtils;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * The saved SQL connections (the file sql-connections.xml in the data directory): looking one up
 * by id, saving one, and the licence restrictions that keep one from being used.
 */
public final class SqlConnectionManager implements app.query.tree.ConnectionManagerBase {

    private static final String FILE_NAME = "sql-connections.xml";

    private static SqlConnectionManager instance;

    private final XStream xstream = new XStream();
    private final ConnectionListeners listeners = new ConnectionListeners();
    private Future<?> test;

    private SqlConnectionManager() {
        xstream.allowTypesByWildcard(new String[] { "app.**", "t3.**", "convert.**" });
        SqlConnectionInfo.registerConverters(xstream);
    }

    public static synchronized SqlConnectionManager getInstance() {
        if (instance == null) {
            instance = new SqlConnectionManager();
        }
        return instance;
    }

    /** The listeners told when the saved SQL connections change. */
    public ConnectionListeners listeners() {
        return listeners;
    }

    private Path file() {
        return AppDataLocations.resolve(FILE_NAME);
    }

    @SuppressWarnings("unchecked")
    private List<SqlConnectionInfo> read() throws IOException {
        if (!Files.isRegularFile(file())) {
            return new ArrayList<>();
        }
        try (InputStream in = Files.newInputStream(file())) {
            return new ArrayList<>((List<SqlConnectionInfo>) xstream.fromXML(in));
        }
    }

    private synchronized List<SqlConnectionInfo> load() {
        try {
            return read();
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read the SQL connections");
            return new ArrayList<>();
        }
    }

    /**
     * The saved SQL connections, as read from their file now.
     */
    public List<SqlConnectionInfo> getConnections() {
        return load();
    }

    /** The saved SQL connections, as the personal scope of the sharing tree lists them. */
    @Override
    public OwnResources getSharing() {
        return this::load;
    }

    /** The shared SQL connections, as the shared folders of the sharing tree list them. */
    @Override
    public SharedResources getRegistry() {
        return () -> ResourceCache.INSTANCE.listResources(ConnectionType.SQL_CONNECTION);
    }

    /**
     * @return the saved connection with this id, or null when none is saved under it
     */
    public SqlConnectionInfo getConnection(UUID id) {
        if (id == null) {
            return null;
        }
        for (SqlConnectionInfo connection : load()) {
            if (id.equals(connection.getId())) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Whether a connection is saved under this id.
     */
    public boolean hasConnection(UUID id) {
        return getConnection(id) != null;
    }

    /**
     * Whether another saved connection in the same folder has the given name; if so, says so in a
     * dialog over the shell.
     */
    public boolean rejectDuplicateName(UUID folderId, UUID connectionId, String name, Shell shell) {
        boolean conflict = load().stream()
                .anyMatch(c -> !Objects.equals(c.getId(), connectionId) && Objects.equals(c.getFolderId(), folderId)
                        && c.getName() != null && c.getName().equalsIgnoreCase(name));
        if (conflict && shell != null) {
            DialogUtils.showError(shell, "Duplicate connection name",
                    "A connection named \"" + name + "\" already exists in this folder.", null);
        }
        return conflict;
    }

    /**
     * The shared folder with this id that SQL connections can be saved into, or null.
     */
    public app.sharing.Connection2 findFolder(UUID id) {
        if (id == null) {
            return null;
        }
        return ResourceCache.INSTANCE.listResources(ConnectionType.SQL_CONNECTION).stream()
                .filter(r -> r.getNode() != null && r.getNode().isFolder() && id.equals(r.getNode().getId()))
                .findFirst().orElse(null);
    }

    /** Keeps the running connection test (of the SQL connection dialog) that {@link #cancelTest()} stops. */
    public synchronized void setTest(Future<?> test) {
        this.test = test;
    }

    public synchronized boolean isTestRunning() {
        return test != null && !test.isDone();
    }

    public synchronized void cancelTest() {
        if (test != null) {
            test.cancel(true);
        }
    }

    /**
     * Saves the connection, replacing the one saved under the same id.
     *
     * @return false when the file could not be read or written
     */
    public synchronized boolean save(SqlConnectionInfo connection) {
        List<SqlConnectionInfo> connections;
        try {
            connections = read();
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read the SQL connections");
            return false;
        }
        connections.removeIf(c -> c.getId().equals(connection.getId()));
        connections.add(connection);
        try (OutputStream out = Files.newOutputStream(file())) {
            xstream.toXML(connections, out);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not write the SQL connections");
            return false;
        }
        listeners.fireChanged();
        return true;
    }

    /**
     * The reasons the licence does not allow the connection: its database type needs a feature the
     * running edition lacks. Empty for an unknown id or an allowed connection.
     */
    public List<String> getRestrictions(UUID id) {
        List<String> messages = new ArrayList<>();
        SqlConnectionInfo connection = getConnection(id);
        if (connection == null || connection.getFormat() == null) {
            return messages;
        }
        // The display name carries the needed edition only when the running edition lacks it.
        String restricted = connection.getFormat().getDisplayNameWithLicenseRestriction();
        if (!restricted.equals(connection.getFormat().getDisplayName())) {
            messages.add("Connections to " + restricted + " are not available in this edition.");
        }
        return messages;
    }
}
