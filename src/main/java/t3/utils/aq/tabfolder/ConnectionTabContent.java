/*
 * Base for tab contents that work against an open database connection, holding either the live
 * connection or, before one is restored, only its saved id. Restoring runs in two steps:
 * restoreAsync records the id at once and defers restoreConnection, which loads the connection
 * through the window's ConnectionManager; setConnection then recomputes the read-only flag,
 * notifies the connection listener and refreshes the title. appendInfo builds the tab title and
 * refreshTitle copies it into the tab's styled tooltip. saveState writes the id and server version
 * that checkServerVersion reads back when no connection is present.
 */
package t3.utils.aq.tabfolder;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.CollectionNodeType;
import app.utils.connman.ConnectionManager;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.PreferenceListener;
import t3.utils.state.TabState;
import t3.utils.state.Stateful;
import t3.utils.widgets.SwtUtils;

public abstract class ConnectionTabContent extends AbstractTabContent {

	private OpenConnection connection;
	private Consumer connectionListener;
	/**
	 * Id taken from the saved state; getConnectionId uses it only while no live connection is set.
	 */
	private UUID connectionId = null;

	private boolean readOnly;

	public ConnectionTabContent(Composite parent, int style, OpenConnection connection) {
		super(parent, style);
		this.connection = connection;
	}

	public OpenConnection getConnection() {
		return connection;
	}

	public void setConnectionListener(Consumer connectionListener) {
		this.connectionListener = connectionListener;
	}

	public UUID getConnectionId() {
		return connection != null ? connection.getId() : connectionId;
	}

	public void setConnection(OpenConnection connection) {
		this.connection = connection;
		if (connection != null) {
			// Read-only holds only when the server settings mark it read-only and the
			// READ_ONLY_LOCK feature is available; a null connection leaves the flag and the
			// listener untouched but still refreshes the title.
			readOnly = connection.getSettings().isReadOnlyServer() && AppInfo.hasFeature(Feature.READ_ONLY_LOCK);
			if (this.connectionListener != null) {
				this.connectionListener.accept(connection);
			}
		}
		refreshTitle();
	}

	protected void refreshTitle() {
		ContainerTabItem tab = getTabItem();
		if (SwtUtils.isNullOrDisposed(tab)) {
			return;
		}
		StyledString string = tab.toStyledString();
		// The description is replaced only when the title carries style ranges, so a plain title
		// leaves the tooltip as it is; clearing the plain tooltip text leaves getDescription with
		// the styled one.
		if (string != null && !string.isEmpty() && string.getStyleRanges().length > 0) {
			tab.setDescription(string);
			tab.setToolTipText(null);
		}
	}

	public boolean isCollectionTab() {
		return true;
	}

	public String getCollectionName() {
		return null;
	}

	public String getDefaultTitle() {
		return null;
	}

	protected void setConnectionId(UUID connectionId) {
		this.connectionId = connectionId;
	}

	protected boolean isReadOnly() {
		return readOnly;
	}

	protected void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * checkServerVersion reads the version back as a three-element list. A tab whose connection is
	 * not (or could not be) restored keeps only the id it was saved with (see restoreAsync).
	 */
	public void saveState(TabState state) {
		OpenConnection conn = getConnection();
		if (conn == null) {
			// Without a connection only the id is written and no serverVersion is saved, so
			// checkServerVersion run later against this state finds no list and throws.
			state.put("connectionId", getConnectionId().toString());
			return;
		}
		state.put("connectionId", conn.getId().toString());
		state.put("serverVersion", conn.getServerVersion().toComponents());
	}

	/**
	 * The consumer runs only when a connection was restored; otherwise the content is already
	 * disabled. The id is known at once, so a tab saved before its connection is restored keeps it.
	 */
	protected void restoreAsync(TabState state, Consumer<OpenConnection> consumer) {
		connectionId = UUID.fromString((String) state.get("connectionId")); //$NON-NLS-1$
		// runDeferred notifies the folder manager of a state change after this work finishes,
		// whether or not a connection came back.
		runDeferred(() -> {
			OpenConnection restored = restoreConnection(state);
			if (restored != null) {
				if (consumer != null) {
					consumer.accept(restored);
				}
			}
		});
	}

	protected OpenConnection restoreConnection(TabState state) {
		ConnectionManager registry = AppWindow.getInstance().getConnectionManager();
		connectionId = UUID.fromString((String) state.get("connectionId")); //$NON-NLS-1$
		// A blocked id is never loaded; the content is disabled and the consumer in restoreAsync
		// is skipped.
		if (registry.isBlocked(connectionId)) {
			disableContent();
			return null;
		}
		OpenConnection conn = registry.loadConnection(connectionId, false);
		if (conn != null) {
			setConnection(conn);
			return conn;
		} else {
			// A failed load marks the id unavailable in the registry before disabling, and
			// connectionId stays set so saveState can still write it.
			registry.markUnavailable(connectionId);
			disableContent();
			return null;
		}
	}

	protected boolean checkServerVersion(MongoServerVersion required) {
		if (connection != null) {
			return connection.supportsVersion(required);
		} else {
			// Without a connection the version comes from the section being restored; for example
			// a saved [4, 2, 0] becomes version 4.2.0 and is compared with required. A missing
			// section, a value that is not a list, or a list without exactly three entries throws
			// IllegalStateException.
			TabState state = Stateful.getCurrentSection();
			if (state == null) {
				throw new IllegalStateException();
			}
			Object object = state.get("serverVersion");
			if (object instanceof List) {
				List objects = (List) object;
				if (objects == null || objects.size() != 3) {
					throw new IllegalStateException();
				}
				return MongoServerVersion.of((Integer) objects.get(0), (Integer) objects.get(1), (Integer) objects.get(2)).isAtLeast(required);
			} else {
				throw new IllegalStateException();
			}
		}
	}

	public void writeTitle(String name) {
		// The plain title uses an empty colored prefix and the COLLECTION node type.
		appendInfo(name, CollectionNodeType.COLLECTION, "");
	}

	public void appendInfo(String name, CollectionNodeType type, String colored) {
		ContainerTabItem tab = getTabItem();
		if (SwtUtils.isNullOrDisposed(tab)) {
			return;
		}
		StyledString string = new StyledString(colored);
		string.append(getSubtitle());
		// The parts are appended in this order: colored text, subtitle, the database prefix and a
		// dot (only when the preference is on), then the text from OpenConnection.buildInfo.
		if (AppPreferences.getInstance().isShowDatabaseInTitle()) {
			string.append(OpenConnection.buildPrefix(getConnection(), getCollectionName()));
			string.append("."); //$NON-NLS-1$
		}
		string.append(OpenConnection.buildInfo(getConnection(), getCollectionName(), name, type));
		tab.setStyledText(string);
		// Runs after setStyledText so the tooltip is built from the new text and ranges.
		refreshTitle();
	}

	protected void refreshDefaultTitle() {
		writeTitle(getDefaultTitle());
	}

	protected void initListeners() {
		// The default title is written only when the tab has no text yet, so any existing text is
		// kept.
		if (StringUtils.isBlank(getTabItem().getText())) {
			refreshDefaultTitle();
		}
		PreferenceListener listener = e -> {
			if (e.contains("showDbInCollectionTabs")) {
				refreshDefaultTitle();
			}
		};
		AppPreferences preferences = AppPreferences.getInstance();
		preferences.addListener(listener);
		// Removing the listener on dispose stops the preferences from calling refreshDefaultTitle
		// on a disposed content.
		addDisposeListener(e -> preferences.removeListener(listener));
	}
}
