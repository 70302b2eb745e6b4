package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;

import com.mongodb.ServerAddress;

import app.eldanex.gui.AppWindow;
import app.utils.connman.ConnectionManager.ConnectionStore;
import app.utils.connman.model.ReplicaSetMemberDescription;
import t3.utils.connman.resolve.ConnectionResolver;
import t3.utils.connman.ids.IdGenerator;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.widgets.SwtUtils;

/**
 * The connection manager dialog's view of the connections saved on this computer (the store of
 * {@link ConnectionManager}): their folders, editing them in the {@link ConnectionDialog}, opening
 * them and writing them as connection strings.
 */
public class LocalConnectionManager implements ConnectionManagerBase, SeedlistResolver {

    private final ConnectionStore store;
    private Future connecting;

    public LocalConnectionManager(ConnectionStore store) {
        this.store = store;
    }

    @Override
    public ConnectionInfoBase findNode(UUID id) {
        return IdGenerator.rootId().equals(id) ? store.getRootFolder() : store.get(id);
    }

    @Override
    public ConnectionStore getConnectionTree() {
        return store;
    }

    @Override
    public ConnectionInfoBase findFolder(UUID id) {
        return (Connection2) store.getFolder(id);
    }

    @Override
    public List getFolders() {
        return store.getFolders();
    }

    @Override
    public List getConnections() {
        return store.stream().filter(c -> !c.isFolder()).collect(Collectors.toList());
    }

    /**
     * Folders are compared with their direct siblings only.
     */
    @Override
    public int getDefaultLevel() {
        return 0;
    }

    /**
     * Whether a folder of that name (ignoring case) lies below the parent, at most level folders
     * further down.
     */
    @Override
    public boolean folderExists(UUID parentId, String name, int level) {
        List<UUID> parents = new ArrayList<>(List.of(parentId));
        for (int depth = 0; depth <= level && !parents.isEmpty(); depth++) {
            List<Connection2> children = store.stream().filter(Connection2::isFolder)
                    .filter(c -> parents.contains(c.getParentId())).collect(Collectors.toList());
            if (children.stream().anyMatch(c -> name.equalsIgnoreCase(c.getName()))) {
                return true;
            }
            parents.clear();
            children.forEach(c -> parents.add(c.getId()));
        }
        return false;
    }

    @Override
    public ConnectionInfoBase createFolder(String name, UUID parentId) {
        Connection2 folder = new Connection2();
        folder.setFolder(true);
        folder.setName(name);
        folder.setParentId(parentId);
        store.put(folder);
        return folder;
    }

    @Override
    public void setColor(Object node, Color color) {
        Connection2 connection = store.get(((ConnectionInfoBase) node).getId());
        if (connection != null) {
            connection.getColorSettings().setColor(color);
            store.put(connection);
        }
    }

    /**
     * Removes the nodes; a folder goes with everything below it.
     */
    @Override
    public void removeConnections(List nodes) {
        List<UUID> ids = new ArrayList<>();
        for (Object node : nodes) {
            collect(((ConnectionInfoBase) node).getId(), ids);
        }
        store.removeAll(ids);
    }

    private void collect(UUID id, List<UUID> ids) {
        ids.add(id);
        store.stream().filter(c -> Objects.equals(c.getParentId(), id)).forEach(c -> collect(c.getId(), ids));
    }

    /**
     * Opens every connection directly inside the folder in the main window.
     */
    @Override
    public void openFolder(UUID id) {
        store.stream().filter(c -> !c.isFolder() && Objects.equals(c.getParentId(), id))
                .forEach(c -> AppWindow.getInstance().getDataStore().openConnection(c, true, ConnectionAction.CONNECT));
    }

    /**
     * Edits the saved connection in the connection dialog and saves the result under its id, with
     * the folders it created.
     */
    @Override
    public boolean editConnection(UUID id, List connections) {
        Connection2 original = store.get(id);
        return original != null && edit(new Connection2(original), id);
    }

    /**
     * Makes a new connection in the connection dialog and saves it, with the folders it created;
     * false when the user cancels.
     */
    @Override
    public boolean newConnection() {
        return edit(new Connection2(), null);
    }

    private boolean edit(Connection2 connection, UUID originalId) {
        Connection2 edited = openDialog(connection, originalId);
        return edited != null && store.put(edited);
    }

    /**
     * Shows the connection in the connection dialog and gives back what the user saved (under the
     * original id when one is given), or null when the user cancels; the folders made in the dialog
     * are saved.
     */
    Connection2 openDialog(Connection2 connection, UUID originalId) {
        Shell shell = SwtUtils.getDisplay().getActiveShell();
        ConnectionDialog dialog = new ConnectionDialog(shell, store);
        dialog.setFolderNames(store.getFolders());
        dialog.setOriginalId(originalId);
        // The SSH tab shows the saved SSH profile that the connection's tunnel is kept in.
        dialog.setSelectedTemplate(connection.getSshTunnel() != null ? connection.getSshTunnel().getProfileId() : null);
        dialog.loadConnection(connection);
        // Built while the dialog's widgets still exist, just before it closes.
        Connection2[] edited = new Connection2[1];
        dialog.setOkValidator(() -> {
            edited[0] = dialog.buildConnection();
            return true;
        });
        if (dialog.open() != Window.OK) {
            return null;
        }
        if (originalId != null) {
            edited[0].setId(originalId);
        }
        for (Object folder : dialog.getCreatedConnections()) {
            store.put((Connection2) folder);
        }
        return edited[0];
    }

    /**
     * Saves a copy of the connection, under a new id, into the target folder (or beside it), named
     * "Copy of " and its name, or the first free "Copy of name (1)"... there.
     */
    @Override
    public boolean duplicate(ConnectionInfoBase node, Object targetFolder) {
        Connection2 source = store.get(node.getId());
        if (source == null) {
            return false;
        }
        Connection2 copy = new Connection2(source);
        // The copy's tunnel settings are its own, on the same SSH profile.
        if (source.getSshTunnel() != null) {
            copy.setSshTunnelConfig(new SshTunnelConfig(source.getSshTunnel()));
            copy.getSshTunnel().setProfileId(source.getSshTunnel().getProfileId());
        }
        copy.setId(IdGenerator.newUuid());
        if (targetFolder instanceof ConnectionInfoBase) {
            copy.setParentId(((ConnectionInfoBase) targetFolder).getId());
        }
        copy.setName(ConnectionManager.getInstance().uniqueName(copy.getParentId(), "Copy of " + source.getName()));
        return store.put(copy);
    }

    @Override
    public Future startAction(ConnectionInfoBase node, ConnectionAction action, ConnectionProgress options) {
        connecting = ConnectionManager.getInstance().submit((Connection2) node, action, options);
        return connecting;
    }

    @Override
    public boolean isConnected() {
        return connecting != null && !connecting.isDone();
    }

    @Override
    public void cancelConnect() {
        if (connecting != null) {
            connecting.cancel(true);
        }
    }

    /**
     * Seedlist connections can be exported converted: their DNS records are read with
     * {@link #resolveSeedlist}.
     */
    @Override
    public boolean supportsConversion() {
        return true;
    }

    /**
     * The servers of the SRV records and the replicaSet and loadBalanced options of the TXT record.
     */
    @Override
    public SeedlistConversion.ParsedUri resolveSeedlist(Connection2 connection) {
        List<ReplicaSetMemberDescription> hosts = new ArrayList<>();
        for (ServerAddress address : ConnectionResolver.resolveSeedList(connection)) {
            hosts.add(new ReplicaSetMemberDescription(address));
        }
        String replicaSetName = null;
        boolean serverless = false;
        for (String option : ConnectionResolver.resolveSeedListOptions(connection).split("&")) {
            String[] pair = option.split("=", 2);
            if (pair.length == 2 && pair[0].equalsIgnoreCase("replicaSet")) {
                replicaSetName = pair[1];
            } else if (pair.length == 2 && pair[0].equalsIgnoreCase("loadBalanced")) {
                serverless = Boolean.parseBoolean(pair[1]);
            }
        }
        return new SeedlistConversion.ParsedUri(hosts, replicaSetName, serverless);
    }

    /**
     * The connection string; with extensions it carries the app's own options, and with folders
     * the folders it lies in.
     */
    @Override
    public String toUri(ConnectionInfoBase connection, boolean withUsername, boolean withPassword, boolean withFolders,
            boolean withExtensions) {
        return ConnectionStringCodec.toConnectionString((Connection2) connection, id -> store.get((UUID) id),
                withUsername, withPassword, withFolders, withExtensions);
    }
}
