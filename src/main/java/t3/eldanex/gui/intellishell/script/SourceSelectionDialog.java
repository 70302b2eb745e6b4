/*
 * Lists every connection of the connection manager in a read-only combo and keeps that same list,
 * so the combo's selection index maps straight back to a connection; the database field is free
 * text. On OK the dialog builds its selection from the chosen connection and the trimmed database
 * text, and it will not close while no connection is chosen.
 */
package t3.eldanex.gui.intellishell.script;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ExportItem;
import t3.utils.export.items.ServerItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Picks the source of an IntelliShell script unit: a connection, and optionally the database the
 * script runs in; starts on the given source.
 */
public class SourceSelectionDialog extends Dialog {

	private final ExportItem initial;
	/**
	 * Combo item i is always connections.get(i), because both are filled in one loop; the two must
	 * keep the same order.
	 */
	private List<Connection2> connections;
	private Combo connectionCombo;
	private Text databaseText;
	private ExportItem selection;

	public SourceSelectionDialog(Shell shell, ExportItem initial) {
		super(shell);
		this.initial = initial;
	}

	/**
	 * The source picked: a DatabaseItem when a database was entered, else a ServerItem; null before
	 * OK was pressed.
	 */
	public ExportItem getSelection() {
		return selection;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("IntelliShell Script Source");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(GridLayoutBuilder.swtDefaults().numColumns(2).create());
		new Label(area, SWT.NONE).setText("Connection:");
		connectionCombo = new Combo(area, SWT.READ_ONLY);
		connectionCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		connections = ConnectionManager.getInstance().getConnections().stream().collect(Collectors.toList());
		for (Connection2 connection : connections) {
			connectionCombo.add(connection.getDisplayName());
			// The item just added is the last one, at index getItemCount() - 1; with no id match
			// nothing is preselected, and OK will ask for a connection.
			if (initial != null && connection.getId().equals(initial.getId())) {
				connectionCombo.select(connectionCombo.getItemCount() - 1);
			}
		}
		new Label(area, SWT.NONE).setText("Database:");
		databaseText = new Text(area, SWT.BORDER);
		databaseText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).create());
		// A null database name leaves the field empty.
		if (initial != null && initial.getDatabaseName() != null) {
			databaseText.setText(initial.getDatabaseName());
		}
		return area;
	}

	@Override
	protected void okPressed() {
		// An index of -1 means nothing is picked; returning before super.okPressed keeps the
		// dialog open and the selection null.
		if (connectionCombo.getSelectionIndex() < 0) {
			DialogUtils.showError(getShell(), "Select source", "Select a connection.");
			return;
		}
		Connection2 connection = connections.get(connectionCombo.getSelectionIndex());
		UUID connectionId = connection.getId();
		// Trimming makes whitespace-only text count as no database, so "  " gives a ServerItem.
		String database = databaseText.getText().trim();
		selection = database.isEmpty() ? new ServerItem(connectionId, connection.getDisplayName())
				: new DatabaseItem(connectionId, database);
		// The dialog closes with OK only after the selection is set.
		super.okPressed();
	}
}
