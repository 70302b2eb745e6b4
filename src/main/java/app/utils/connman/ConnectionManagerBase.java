package app.utils.connman;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Future;

import org.eclipse.swt.graphics.Color;

/**
 * What the connection manager dialog and the URI export work on: the saved connections and
 * their folders, and opening them.
 */
public interface ConnectionManagerBase {

    ConnectionInfoBase findNode(UUID id);

    /**
     * The saved connections and folders as a tree below their root.
     */
    ConnectionManager.ConnectionStore getConnectionTree();

    /**
     * Makes a new connection in the connection dialog and saves it; false when the user cancels.
     */
    boolean newConnection();

    ConnectionInfoBase findFolder(UUID id);

    List getFolders();

    List getConnections();

    /**
     * The folder level that new folders are made at.
     */
    int getDefaultLevel();

    boolean folderExists(UUID parentId, String name, int level);

    ConnectionInfoBase createFolder(String name, UUID parentId);

    void setColor(Object node, Color color);

    void removeConnections(List nodes);

    void openFolder(UUID id);

    /**
     * Edits the saved connection in the connection dialog; true when it was saved.
     */
    boolean editConnection(UUID id, List connections);

    boolean duplicate(ConnectionInfoBase node, Object targetFolder);

    /**
     * Starts opening the connection, reporting its steps to the options; the future gives the open
     * connection.
     */
    Future startAction(ConnectionInfoBase node, ConnectionAction action, ConnectionProgress options);

    boolean isConnected();

    void cancelConnect();

    /**
     * Whether a DNS seedlist connection can be exported converted to a standard connection string.
     */
    boolean supportsConversion();

    /**
     * The connection as a connection string; extensions are the app's own options (SSH, folders,
     * colour...).
     */
    String toUri(ConnectionInfoBase connection, boolean withUsername, boolean withPassword, boolean withFolders,
        boolean withExtensions);
}
