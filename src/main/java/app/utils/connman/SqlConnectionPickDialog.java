/*
 * Lets the user pick one saved SQL connection for a feature from a single-selection list. Row i of
 * the list is always the label of connections.get(i), so a new connection is appended to both and
 * an edit rewrites its row in place. New and Edit open the SQL connection dialog and save through
 * the SqlConnectionManager singleton. The choice is read from the list selection when OK is
 * pressed, so getSelected() has a value only after OK and is null if no row was selected.
 */
package app.utils.connman;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.veltavio.connection.SqlConnectionDialog;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * Lists the saved SQL connections for a feature; after OK, {@link #getSelected()} is the chosen
 * one. New and Edit open the SQL connection dialog and save its result.
 */
class SqlConnectionPickDialog extends BaseDialog {

	private final SqlFeatureType feature;
	/**
	 * The caller's list, changed in place when New adds a connection, so it must accept add().
	 */
	private final List<SqlConnectionInfo> connections;
	private org.eclipse.swt.widgets.List list;
	/**
	 * Set only in okPressed; stays null after Cancel.
	 */
	private SqlConnectionInfo selected;

	SqlConnectionPickDialog(Shell shell, SqlFeatureType feature, List<SqlConnectionInfo> connections) {
		super(shell);
		this.feature = feature;
		this.connections = connections;
		setDialogTitle("Select a SQL Connection");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.create().margins(8, 8, 15, 0).build());
		Label label = new Label(area, SWT.NONE);
		label.setText(feature + ": please select the SQL connection to use:");
		list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
		list.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(300, 200).build());
		for (SqlConnectionInfo connection : connections) {
			list.add(label(connection));
		}
		// Preselects the first row; on an empty list select(0) does nothing, so OK then gives
		// null.
		list.select(0);
		Composite buttons = new Composite(area, SWT.NONE);
		buttons.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
		Button newButton = new Button(buttons, SWT.PUSH);
		newButton.setText("&New...");
		newButton.addListener(SWT.Selection, e -> newConnection());
		Button editButton = new Button(buttons, SWT.PUSH);
		editButton.setText("&Edit...");
		editButton.addListener(SWT.Selection, e -> editConnection());
		return area;
	}

	private static String label(SqlConnectionInfo connection) {
		// A connection named Sales whose format displays as X is shown as "Sales (X)".
		return connection.getName() + " (" + connection.getFormat().getDisplayName() + ")";
	}

	/** Creates a connection in the SQL connection dialog, saves it and selects it. */
	void newConnection() {
		SqlConnectionDialog dialog = SqlConnectionDialog.create(getShell(), SqlConnectionManager.getInstance());
		// On Cancel nothing is saved and the list is left unchanged.
		if (dialog.open() != Window.OK) {
			return;
		}
		SqlConnectionInfo connection = dialog.getConnection();
		SqlConnectionManager.getInstance().save(connection);
		// Adding to connections and to the list together keeps row indexes matching the connection
		// indexes.
		connections.add(connection);
		list.add(label(connection));
		// The new row is the last one: with two connections listed, it becomes index 2.
		list.select(connections.size() - 1);
	}

	/** Edits the selected connection in the SQL connection dialog and saves it. */
	void editConnection() {
		int index = list.getSelectionIndex();
		// With no row selected, Edit does nothing.
		if (index < 0) {
			return;
		}
		SqlConnectionInfo connection = connections.get(index);
		// Only on OK is the connection saved and its row relabelled from the object's current name
		// and format.
		if (SqlConnectionDialog.create(getShell(), connection, SqlConnectionManager.getInstance()).open() == Window.OK) {
			SqlConnectionManager.getInstance().save(connection);
			list.setItem(index, label(connection));
		}
	}

	@Override
	protected void okPressed() {
		int index = list.getSelectionIndex();
		// A negative index means no row is selected.
		selected = index < 0 ? null : connections.get(index);
		super.okPressed();
	}

	SqlConnectionInfo getSelected() {
		return selected;
	}
}
