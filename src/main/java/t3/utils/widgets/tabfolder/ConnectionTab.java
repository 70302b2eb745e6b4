package t3.utils.widgets.tabfolder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.AppWindow;
import app.utils.connman.OpenConnection;
import t3.utils.aq.tabfolder.ConnectionTabContent;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabState;

/**
 * Base of the task editor tabs (imports, SQL import): a tab on a connection that saves the values
 * of its option widgets with its state, and opens the connections of its task (target, source)
 * by id, remembering them by role so that a restored tab opens them again.
 * <p>
 * The tabs call the same members under different names; those are kept as aliases here.
 */
public abstract class ConnectionTab extends ConnectionTabContent {

	/** The option widgets whose values go into the tab's state, by state key. */
	private final Map<String, Control> registeredControls = new LinkedHashMap<>();

	/** The ids of the connections the tab opened, by role ("target", "source"). */
	private final Map<String, UUID> connectionIds = new LinkedHashMap<>();

	protected ConnectionTab(Composite parent, int style, OpenConnection connection) {
		super(parent, style, connection);
	}

	// ------------------------------------------------------------ option widgets

	/**
	 * Saves the widget's value (selection, text) with the tab's state under the key, and restores
	 * it in {@link #restoreTabState()}.
	 */
	protected void registerControl(Control control, String key) {
		registeredControls.put(key, control);
	}

	protected void bindSetting(Control control, String key) {
		registerControl(control, key);
	}

	/**
	 * Writes the values of the registered widgets and the ids of the connections the tab opened
	 * (as "&lt;role&gt;.connectionId") into the state.
	 */
	protected void saveBaseState(TabState state) {
		registeredControls.forEach((key, control) -> {
			if (control.isDisposed()) {
				return;
			}
			if (control instanceof Button) {
				state.put(key, ((Button) control).getSelection());
			} else if (control instanceof Combo) {
				state.put(key, ((Combo) control).getSelectionIndex());
			} else if (control instanceof Spinner) {
				state.put(key, ((Spinner) control).getSelection());
			} else if (control instanceof Text) {
				state.put(key, ((Text) control).getText());
			}
		});
		connectionIds.forEach((role, id) -> state.put(role + ".connectionId", id.toString()));
	}

	protected void writeCommonState(TabState state) {
		saveBaseState(state);
	}

	protected void saveCommonState(TabState state) {
		saveBaseState(state);
	}

	protected void writeSettings(TabState state) {
		saveBaseState(state);
	}

	protected void saveConnectionState(TabState state) {
		saveBaseState(state);
	}

	protected void saveViewState(TabState state) {
		saveBaseState(state);
	}

	/**
	 * Sets the registered widgets to the values of the state being restored; widgets without a
	 * saved value keep theirs. Outside a restore nothing changes.
	 */
	protected void restoreTabState() {
		SavedState state = Stateful.getCurrentSection();
		if (state == null) {
			return;
		}
		registeredControls.forEach((key, control) -> {
			Object value = state.get(key);
			if (value == null || control.isDisposed()) {
				return;
			}
			if (control instanceof Button && value instanceof Boolean) {
				((Button) control).setSelection((Boolean) value);
			} else if (control instanceof Combo && value instanceof Integer) {
				((Combo) control).select((Integer) value);
			} else if (control instanceof Spinner && value instanceof Integer) {
				((Spinner) control).setSelection((Integer) value);
			} else if (control instanceof Text && value instanceof String) {
				((Text) control).setText((String) value);
			}
		});
	}

	protected void beginRestore() {
		restoreTabState();
	}

	protected void prepareRestore() {
		restoreTabState();
	}

	protected void initRestored() {
		restoreTabState();
	}

	/**
	 * Runs the step once the restore in progress is done.
	 */
	protected void afterRestore(Runnable runnable) {
		runDeferred(runnable);
	}

	// ------------------------------------------------------------ state

	/**
	 * The tab's settings changed: its state is saved again.
	 */
	protected void updateTabState() {
		onStateChanged();
	}

	protected void updateState() {
		updateTabState();
	}

	protected void fireStateChanged() {
		updateTabState();
	}

	protected void updateControls() {
		updateTabState();
	}

	protected void notifyChanged() {
		updateTabState();
	}

	// ------------------------------------------------------------ connections

	/**
	 * Opens the saved connection with the id (later, on the UI thread) and hands it to the
	 * callback; the id is kept under the role for the tab's state. Nothing is handed over when the
	 * connection can't be opened.
	 */
	protected void connect(UUID connectionId, Consumer<OpenConnection> callback, String role) {
		if (connectionId == null) {
			return;
		}
		connectionIds.put(role, connectionId);
		runDeferred(() -> {
			if (isDisposed()) {
				return;
			}
			OpenConnection connection = AppWindow.getInstance().getConnectionManager().loadConnection(connectionId, true);
			if (connection != null) {
				callback.accept(connection);
			}
		});
	}

	protected void connectTarget(UUID connectionId, Consumer<OpenConnection> callback, String role) {
		connect(connectionId, callback, role);
	}

	protected void connectTarget(UUID connectionId, Consumer<OpenConnection> callback) {
		connect(connectionId, callback, "target");
	}

	protected void connectSource(UUID connectionId, Consumer<OpenConnection> callback) {
		connect(connectionId, callback, "source");
	}

	protected void openConnection(UUID connectionId, Consumer<OpenConnection> callback, String role) {
		connect(connectionId, callback, role);
	}

	protected void connectTo(UUID connectionId, Consumer<OpenConnection> callback, String role) {
		connect(connectionId, callback, role);
	}

	/**
	 * Opens the source and the target connection, each handed to its callback.
	 */
	protected void connectBoth(UUID sourceId, Consumer<OpenConnection> sourceCallback, UUID targetId,
			Consumer<OpenConnection> targetCallback) {
		connect(sourceId, sourceCallback, "source");
		connect(targetId, targetCallback, "target");
	}

	/**
	 * Keeps the id of the connection chosen as target for the tab's state.
	 */
	protected void trackTargetConnection(OpenConnection connection) {
		if (connection != null) {
			connectionIds.put("target", connection.getId());
		}
	}

	/**
	 * Keeps the id of the connection chosen as source for the tab's state.
	 */
	protected void trackSourceConnection(OpenConnection connection) {
		if (connection != null) {
			connectionIds.put("source", connection.getId());
		}
	}

	/**
	 * Keeps the id of the target connection for the tab's state before the connection is open.
	 */
	protected void setTargetConnectionId(UUID connectionId) {
		if (connectionId != null) {
			connectionIds.put("target", connectionId);
		}
	}

	/**
	 * Keeps the id of the source connection for the tab's state before the connection is open.
	 */
	protected void setSourceId(UUID connectionId) {
		if (connectionId != null) {
			connectionIds.put("source", connectionId);
		}
	}

	/**
	 * @return the id of the target connection last opened or chosen, or null
	 */
	protected UUID getTargetConnectionId() {
		return connectionIds.get("target");
	}

	/**
	 * @return the id of the source connection last opened or chosen, or null
	 */
	protected UUID getSourceConnectionId() {
		return connectionIds.get("source");
	}

	/**
	 * Opens the connection saved in the state under the role (see {@link #saveBaseState}).
	 */
	protected void connectTargetFromState(TabState state, Consumer<OpenConnection> callback, String role) {
		Object id = state.get(role + ".connectionId");
		if (id != null) {
			connect(UUID.fromString(id.toString()), callback, role);
		}
	}

	protected void restoreConnection(TabState state, Consumer<OpenConnection> callback, String role) {
		connectTargetFromState(state, callback, role);
	}

	protected void connectTo(TabState state, Consumer<OpenConnection> callback, String role) {
		connectTargetFromState(state, callback, role);
	}

	/**
	 * Writes the ids of the connections the tab opened into the state (see {@link #saveBaseState}).
	 */
	protected void captureConnection(TabState state) {
		saveBaseState(state);
	}

	// ------------------------------------------------------------ tab

	/**
	 * Completes a new tab once it sits in its folder: its title and the listeners that keep it up
	 * to date.
	 */
	public void initTab() {
		initListeners();
	}

	public void initialize() {
		initTab();
	}

	public void finishInit() {
		initTab();
	}

	public void finishCreation() {
		initTab();
	}

	/**
	 * Whether the tab is in a state to be refreshed: not disposed, and its content not disabled
	 * for want of its connection.
	 */
	protected boolean canRefresh() {
		return !isDisposed() && !isContentDisabled();
	}

	protected void updateTitle() {
		refreshDefaultTitle();
	}

	/**
	 * Only a tab with a default title (a collection's) has it written; the others, the imports,
	 * keep the title they were given: their task's name, marked when changed.
	 */
	@Override
	protected void refreshDefaultTitle() {
		if (getDefaultTitle() != null) {
			super.refreshDefaultTitle();
		}
	}

	/**
	 * The tab's connection changed: its title follows.
	 */
	protected void onConnectionChanged() {
		updateTitle();
	}

	/**
	 * The shell that file dialogs of the tab open on.
	 */
	protected Shell getFileDialogParent() {
		return getShell();
	}
}
