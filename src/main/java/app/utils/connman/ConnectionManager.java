package app.utils.connman;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;
import t3.veltavio.connection.SqlConnection;
import t3.veltavio.connection.SqlConnectionInfo;

import app.sharing.ConnectionType;
import app.utils.AppDataLocations;
import app.utils.NameUtils;
import app.utils.XStreamSerializer;
import app.utils.connman.events.ConnectionListeners;
import app.utils.connman.model.InvalidHostException;
import t3.sharing.FolderNode;
import t3.sharing.cache.ResourceCache;
import t3.utils.connman.ids.IdGenerator;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.SwtUtils;

/**
 * The saved connections (kept in connections.xml in the user's settings folder) and the open
 * connections made from them. A connection that failed to open is marked unavailable, so that it
 * is not tried again until {@link #reset(UUID)}.
 */
public class ConnectionManager implements app.query.tree.ConnectionManagerBase {

	private static final String FILE_NAME = "connections.xml";
	private static final ConnectionManager INSTANCE = new ConnectionManager();

	private final Storage storage = new Storage(AppDataLocations.resolve(FILE_NAME));
	private final Map<UUID, OpenConnection> open = new ConcurrentHashMap<>();
	private final Set<UUID> unavailable = ConcurrentHashMap.newKeySet();
	private final ConnectionFactory connectionFactory = new ConnectionFactory();
	private final ConnectionListeners listeners = new ConnectionListeners();

	private ConnectionManager() {
	}

	public static ConnectionManager getInstance() {
		return INSTANCE;
	}

	/** The listeners told when the saved connections change and when one of them is opened. */
	public ConnectionListeners listeners() {
		return listeners;
	}

	// ----- saved connections -----

	/** The saved connections. */
	public ConnectionStore getConnections() {
		return storage.getStore();
	}

	/** The saved connections, as the personal scope of the sharing tree lists them. */
	@Override
	public OwnResources getSharing() {
		return () -> new ArrayList<>(storage.getStore().values());
	}

	/** The shared MongoDB connections, as the shared folders of the sharing tree list them. */
	@Override
	public SharedResources getRegistry() {
		return () -> ResourceCache.INSTANCE.listResources(ConnectionType.MONGODB_CONNECTION);
	}

	public Storage getStorage() {
		return storage;
	}

	/** Opens connections to single servers of saved connections (replica set members). */
	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	/** The saved connection with the given id, or null. */
	public Connection2 getConnection(UUID id) {
		return storage.getStore().get(id);
	}

	public boolean contains(UUID id) {
		return id != null && getConnection(id) != null;
	}

	/**
	 * Saves a connection read from a connection string (the clipboard's) as a new connection, under
	 * a name that is free in its folder.
	 *
	 * @param connectionString the text it was read from; not kept, as it may hold the password
	 */
	public void importConnection(Connection2 connection, String connectionString) {
		connection.prepareForImport();
		connection.setName(uniqueName(connection.getParentId(), connection.getName()));
		getConnections().put(connection);
		Logger.info("Imported a connection from a connection string: {}", connection.describe());
	}

	/**
	 * Asks for the connection string of a new connection and reads it; null when the user cancels
	 * or chooses manual setup, or when the string can't be read (the failure is shown).
	 */
	public Connection2 selectRemoteConnection() {
		Shell shell = SwtUtils.getDisplay().getActiveShell();
		NewConnectionDialog dialog = new NewConnectionDialog(shell);
		if (dialog.open() != Window.OK || dialog.getUri() == null || dialog.getUri().isEmpty()) {
			return null;
		}
		try {
			Connection2 connection = (Connection2) ConnectionStringCodec.parseConnectionString(dialog.getUri()).getKey();
			connection.prepareForImport();
			return connection;
		} catch (Exception e) {
			DialogUtils.showError(shell, "New Connection", "The connection string could not be read.", e);
			return null;
		}
	}

	/**
	 * Lets the user pick one of the saved SQL connections for the feature (or make a new one) and
	 * opens it; null when the user cancels, or when the licence does not allow it or it can't be
	 * opened (each said in a dialog).
	 */
	public SqlConnection selectSqlConnection(SqlFeatureType feature) {
		Shell shell = SwtUtils.getDisplay().getActiveShell();
		List<SqlConnectionInfo> connections = SqlConnectionManager.getInstance().getConnections();
		SqlConnectionPickDialog dialog = new SqlConnectionPickDialog(shell, feature, connections);
		if (dialog.open() != Window.OK || dialog.getSelected() == null) {
			return null;
		}
		SqlConnectionInfo info = dialog.getSelected();
		List<String> restrictions = SqlConnectionManager.getInstance().getRestrictions(info.getId());
		if (!restrictions.isEmpty()) {
			DialogUtils.showInfo(shell, feature.toString(), String.join("\n", restrictions));
			return null;
		}
		try {
			return SqlConnection.connect(info);
		} catch (Exception e) {
			DialogUtils.showError(shell, feature.toString(), "The SQL connection could not be opened.", e);
			return null;
		}
	}

	/**
	 * Edits a copy of the connection in the connection dialog; the result keeps its id. Null when
	 * the user cancels.
	 */
	public Connection2 editConnection(Connection2 connection) {
		return new LocalConnectionManager(getConnections()).openDialog(new Connection2(connection), connection.getId());
	}

	/**
	 * Saves the connection (such as one accepted from a share), replacing the one saved under the
	 * same id.
	 *
	 * @return false when the file could not be written
	 */
	public boolean save(MongoConnection connection) {
		return getConnections().put((Connection2) connection);
	}

	/** Whether the connection is saved and has not failed to open. */
	public boolean isAvailable(UUID id) {
		return contains(id) && !unavailable.contains(id);
	}

	/**
	 * Whether another saved connection in the same folder has the given name; if so, says so in a
	 * dialog over the shell.
	 */
	public boolean hasNameConflict(UUID folderId, UUID connectionId, String name, Shell shell) {
		boolean conflict = getConnections().stream()
				.anyMatch(c -> !Objects.equals(c.getId(), connectionId) && Objects.equals(c.getParentId(), folderId)
						&& c.getName() != null && c.getName().equalsIgnoreCase(name));
		if (conflict && shell != null) {
			DialogUtils.showError(shell, "Duplicate connection name",
					"A connection named \"" + name + "\" already exists in this folder.", null);
		}
		return conflict;
	}

	/**
	 * The name if no saved connection in the folder has it, else the first free "name (1)", "name
	 * (2)"..., so that the connection passes {@link #hasNameConflict} when it is edited.
	 */
	public String uniqueName(UUID folderId, String name) {
		return NameUtils.makeUnique(name, getConnections().stream().filter(c -> Objects.equals(c.getParentId(), folderId))
				.map(Connection2::getName).collect(Collectors.toList()));
	}

	// ----- open connections -----

	/**
	 * The connections open now (and not closed since), in no particular order.
	 */
	public List<OpenConnection> getOpenConnections() {
		return open.values().stream().filter(c -> !c.isClosed()).collect(Collectors.toList());
	}

	/**
	 * The open connection of the saved connection with the given id, opened when needed; null
	 * when there is no such saved connection or it cannot be opened.
	 *
	 * @param interactive whether a failure is shown to the user (otherwise it is only logged)
	 */
	public OpenConnection loadConnection(UUID id, boolean interactive) {
		Connection2 config = getConnection(id);
		if (config == null) {
			return null;
		}
		OpenConnection connection = open.get(id);
		if (connection != null && !connection.isClosed()) {
			return connection;
		}
		try {
			connection = new OpenConnection(config);
			connection.getDatabaseNames();
			OpenConnection created = connection;
			OpenConnection current = open.compute(id, (k, c) -> c != null && !c.isClosed() ? c : created);
			if (current != created) {
				created.close();
				return current;
			}
			unavailable.remove(id);
			listeners.fireChanged();
			return connection;
		} catch (RuntimeException e) {
			Logger.warn(e, "Could not connect to {}", config.getDisplayName());
			if (connection != null) {
				connection.close();
			}
			if (interactive) {
				Shell shell = SwtUtils.getDisplay().getActiveShell();
				DialogUtils.showError(shell, "Connection failed", "Could not connect to " + config.getDisplayName(), e);
			}
			return null;
		}
	}

	/**
	 * Lets the user pick one of the saved connections and opens it; null when the user cancels,
	 * when none is saved or when it can't be opened.
	 *
	 * @param interactive whether a failure to open it is shown to the user (otherwise only logged)
	 */
	public OpenConnection selectConnection(boolean interactive) {
		Shell shell = SwtUtils.getDisplay().getActiveShell();
		List<Connection2> saved = getConnections().stream().collect(Collectors.toList());
		if (saved.isEmpty()) {
			DialogUtils.showInfo(shell, "Select a Connection", "There is no saved connection yet.");
			return null;
		}
		ConnectionPickDialog dialog = new ConnectionPickDialog(shell, saved);
		if (dialog.open() != Window.OK || dialog.getSelected() == null) {
			return null;
		}
		return loadConnection(dialog.getSelected().getId(), interactive);
	}

	/**
	 * Opens the connection in the background; its progress and a failure go to the options, and
	 * the future gives the open connection, or null when it failed.
	 */
	public Future<OpenConnection> submit(Connection2 config, ConnectionAction action, ConnectionProgress options) {
		return CompletableFuture.supplyAsync(() -> {
			options.report("Connecting to " + config.getDisplayName());
			Logger.info("Opening {} ({})", config.getDisplayName(), action);
			OpenConnection connection = getConnection(config.getId()) != null ? open.get(config.getId()) : null;
			if (connection != null && !connection.isClosed()) {
				options.done();
				return connection;
			}
			try {
				connection = new OpenConnection(config);
				connection.getDatabaseNames();
				if (getConnection(config.getId()) != null) {
					open.put(config.getId(), connection);
					unavailable.remove(config.getId());
				}
				return connection;
			} catch (RuntimeException e) {
				if (connection != null) {
					connection.close();
				}
				options.addUpdate("Connecting to " + config.getDisplayName(), true, e, false);
				return null;
			} finally {
				options.done();
			}
		});
	}

	/**
	 * Opens the saved connection (showing failures over the shell) and gives it back when it
	 * opened, or null.
	 *
	 * @param notify whether a failure is shown to the user
	 */
	public Connection2 connect(Connection2 config, Shell shell, boolean notify) {
		if (config == null) {
			return null;
		}
		if (getConnection(config.getId()) == null) {
			storage.getStore().put(config);
		}
		return loadConnection(config.getId(), notify) != null ? config : null;
	}

	/**
	 * Checks that the connection can be opened with its stored credentials; no dialogs are shown
	 * when noDialogs is set.
	 */
	public Connection2 authenticate(MongoConnection config, Shell shell, boolean noDialogs) {
		return connect((Connection2) config, shell, !noDialogs);
	}

	/**
	 * Opens the connection in the background and hands the result (the open connection, or null)
	 * to the callback.
	 */
	public void connect(Connection2 config, Shell shell, BiConsumer<Connection2, OpenConnection> callback) {
		CompletableFuture.supplyAsync(() -> connect(config, shell, false) == null ? null : open.get(config.getId()))
				.whenComplete((connection, error) -> callback.accept(config, error == null ? connection : null));
	}

	/** Whether the connection has failed to open. */
	public boolean isBlocked(UUID id) {
		return unavailable.contains(id);
	}

	public void markUnavailable(UUID id) {
		unavailable.add(id);
	}

	/** Whether the connection was open and has been closed since. */
	public boolean isStale(UUID id) {
		OpenConnection connection = open.get(id);
		return connection != null && connection.isClosed();
	}

	/**
	 * Forgets the connection's open state and failures, so that it is opened afresh.
	 */
	public void reset(UUID id) {
		OpenConnection connection = open.remove(id);
		if (connection != null) {
			connection.close();
		}
		unavailable.remove(id);
	}

	/**
	 * The saved connections in memory, by id, in the order they were added.
	 */
	public final class ConnectionStore {
		private final Map<UUID, Connection2> connections = new LinkedHashMap<>();
		private final Connection2 rootFolder = createRootFolder();
		private Future<?> task;

		private Connection2 createRootFolder() {
			Connection2 root = new Connection2();
			root.setId(IdGenerator.rootId());
			root.setName("Local resources");
			root.setFolder(true);
			return root;
		}

		/** The invisible root that the saved connections and folders lie below. */
		public Connection2 getRootFolder() {
			return rootFolder;
		}

		/** The saved folder with the given id, or the root when there is none. */
		public synchronized FolderNode getFolder(UUID id) {
			Connection2 folder = get(id);
			return folder != null && folder.isFolder() ? folder : rootFolder;
		}

		/**
		 * The connections and folders directly inside the folder, or with recursive everything
		 * below it.
		 */
		public synchronized List<Connection2> getChildren(ConnectionInfoBase folder, boolean recursive) {
			List<Connection2> children = new ArrayList<>();
			for (Connection2 child : connections.values()) {
				if (Objects.equals(child.getParentId(), folder.getId())) {
					children.add(child);
					if (recursive && child.isFolder())
						children.addAll(getChildren(child, true));
				}
			}
			return children;
		}

		/** The root and the saved folders, the root first. */
		public synchronized List<FolderNode> getFolders() {
			List<FolderNode> folders = new ArrayList<>();
			folders.add(rootFolder);
			connections.values().stream().filter(Connection2::isFolder).forEach(folders::add);
			return folders;
		}

		/** Reads a connection string: the connection and the options it names. */
		public Pair parseUri(String uri) throws InvalidHostException {
			return ConnectionStringCodec.parseConnectionString(uri);
		}

		/** Keeps the background task (a connection test) that {@link #cancelTask()} stops. */
		public synchronized void setTask(Future<?> task) {
			this.task = task;
		}

		public synchronized boolean isTaskRunning() {
			return task != null && !task.isDone();
		}

		public synchronized void cancelTask() {
			if (task != null) {
				task.cancel(true);
			}
		}

		public synchronized Connection2 get(UUID id) {
			return id == null ? null : connections.get(id);
		}

		public synchronized Stream<Connection2> stream() {
			return new ArrayList<>(connections.values()).stream();
		}

		/**
		 * Adds or replaces the connection and saves the connections.
		 *
		 * @return false when the file could not be written
		 */
		public synchronized boolean put(Connection2 connection) {
			// The dialog hands back a connection without a time (ConnectionDialog.storeFieldValues): it changes now.
			if (connection.getLastModified() == null) {
				connection.setLastModified(Instant.now());
			}
			connections.put(connection.getId(), connection);
			return storage.save();
		}

		/** Adds or replaces the given connections and saves the connections. */
		public synchronized void replaceAll(Map<UUID, Connection2> replacements) {
			connections.putAll(replacements);
			storage.save();
		}

		/** Removes the connections and folders with the given ids and saves the connections. */
		public synchronized void removeAll(Collection<UUID> ids) {
			connections.keySet().removeAll(ids);
			storage.save();
		}

		/** Reads the connections from the file again. */
		public void reload() {
			storage.load();
		}

		synchronized Collection<Connection2> values() {
			return new ArrayList<>(connections.values());
		}

		synchronized void setAll(List<Connection2> list) {
			connections.clear();
			for (Connection2 c : list) {
				connections.put(c.getId(), c);
			}
		}
	}

	/**
	 * The file the saved connections are kept in.
	 */
	public final class Storage {
		private final Path file;
		private final ConnectionStore store = new ConnectionStore();
		private boolean loaded;

		Storage(Path file) {
			this.file = file;
		}

		public synchronized ConnectionStore getStore() {
			if (!loaded) {
				load();
			}
			return store;
		}

		@SuppressWarnings("unchecked")
		synchronized void load() {
			loaded = true;
			List<Connection2> list = new ArrayList<>();
			if (Files.isRegularFile(file)) {
				try (InputStream in = Files.newInputStream(file)) {
					Object o = XStreamSerializer.fromXML(in);
					if (o instanceof List) {
						list.addAll((List<Connection2>) o);
					}
				} catch (IOException | RuntimeException e) {
					Logger.error(e, "Could not read the connections from {}", file);
					try {
						Files.copy(file, file.resolveSibling(file.getFileName() + ".bak"), StandardCopyOption.REPLACE_EXISTING);
					} catch (IOException copyError) {
						Logger.error(copyError, "Could not keep a copy of {}", file);
					}
					return;
				}
			}
			store.setAll(list);
		}

		boolean save() {
			synchronized (store) {
				Path temp = file.resolveSibling(file.getFileName() + ".tmp");
				try {
					try (OutputStream out = Files.newOutputStream(temp)) {
						XStreamSerializer.writeXml(new ArrayList<>(store.values()), out);
					}
					Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				} catch (IOException | RuntimeException e) {
					Logger.error(e, "Could not write the connections to {}", file);
					return false;
				}
			}
			listeners.fireChanged();
			return true;
		}
	}
}
