package t3.utils.export.connection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import t3.utils.widgets.GridDataBuilder;

/**
 * A label and a drop-down of the saved MongoDB connections, put into a parent of two columns. The
 * chosen connection is opened and handed to the connection listeners; {@link #setConnection}
 * shows a connection opened elsewhere and tells the listeners of it too.
 */
public class ConnectionPicker {

	private final Combo combo;
	private final boolean connectOnSelect;
	private final List<Consumer<OpenConnection>> listeners = new ArrayList<>();
	private List<Connection2> choices = new ArrayList<>();
	private OpenConnection connection;

	private ConnectionPicker(Composite parent, String label, boolean connectOnSelect) {
		this.connectOnSelect = connectOnSelect;
		new Label(parent, SWT.NONE).setText(label);
		combo = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
		combo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		reloadChoices();
		combo.addSelectionListener(new ConnectionChoiceListener(this));
	}

	/**
	 * @param connectOnSelect whether choosing a connection in the drop-down opens it
	 */
	public static ConnectionPicker create(Composite parent, String label, boolean connectOnSelect) {
		return new ConnectionPicker(parent, label, connectOnSelect);
	}

	public void addConnectionListener(Consumer<OpenConnection> listener) {
		listeners.add(listener);
	}

	public OpenConnection getConnection() {
		return connection;
	}

	/**
	 * Shows the connection as the chosen one and tells the listeners of it.
	 */
	public void setConnection(OpenConnection connection) {
		this.connection = connection;
		if (!combo.isDisposed()) {
			reloadChoices();
			int index = -1;
			for (int i = 0; connection != null && i < choices.size(); i++) {
				if (choices.get(i).getId().equals(connection.getId())) {
					index = i;
				}
			}
			if (index >= 0) {
				combo.select(index);
			} else {
				combo.deselectAll();
			}
		}
		listeners.forEach(listener -> listener.accept(connection));
	}

	/**
	 * The user chose the entry at the index: the connection is opened (when the picker does so)
	 * and shown.
	 */
	void onChoice(int index) {
		if (index < 0 || index >= choices.size() || !connectOnSelect) {
			return;
		}
		OpenConnection opened = AppWindow.getInstance().getConnectionManager().loadConnection(choices.get(index).getId(), true);
		if (opened != null) {
			setConnection(opened);
		} else {
			setConnection(connection);
		}
	}

	private void reloadChoices() {
		choices = ConnectionManager.getInstance().getConnections().stream().collect(Collectors.toList());
		combo.setItems(choices.stream().map(Connection2::getName).toArray(String[]::new));
	}
}
