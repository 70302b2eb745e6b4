package app.utils;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The multi-line editor button of a {@link FindOptionsPanel}: edits the query in a dialog with
 * room for several lines, and puts the result back into the one-line query field.
 */
class RescanListener extends SelectionAdapter {
	final FindOptionsPanel panel;
	final Composite parent;

	RescanListener(FindOptionsPanel panel, Composite parent) {
		this.panel = panel;
		this.parent = parent;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		QueryEditorDialog dialog = new QueryEditorDialog(parent.getShell(), panel.getQuery());
		if (dialog.open() == Window.OK) {
			panel.queryEditor.setText(dialog.getValue());
		}
	}

	/**
	 * An input dialog whose text field takes several lines.
	 */
	static class QueryEditorDialog extends InputDialog {

		QueryEditorDialog(Shell shell, String query) {
			super(shell, "Query JSON Editor", "Query:", query, null);
		}

		@Override
		protected int getInputTextStyle() {
			return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP;
		}

		/** Gives the text field the height of several lines. */
		@Override
		protected Control createDialogArea(Composite parent) {
			Control area = super.createDialogArea(parent);
			((GridData) getText().getLayoutData()).heightHint = 8 * getText().getLineHeight();
			return area;
		}
	}
}
