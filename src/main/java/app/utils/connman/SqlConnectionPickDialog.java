package app.utils.connman;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.veltavio.connection.SqlConnectionInfo;

/**
 * Lists the saved SQL connections for a feature; after OK, {@link #getSelected()} is the chosen
 * one.
 */
class SqlConnectionPickDialog extends BaseDialog {

	private final SqlFeatureType feature;
	private final List<SqlConnectionInfo> connections;
	private org.eclipse.swt.widgets.List list;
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
			list.add(connection.getName() + " (" + connection.getFormat().getDisplayName() + ")");
		}
		list.select(0);
		return area;
	}

	@Override
	protected void okPressed() {
		int index = list.getSelectionIndex();
		selected = index < 0 ? null : connections.get(index);
		super.okPressed();
	}

	SqlConnectionInfo getSelected() {
		return selected;
	}
}
