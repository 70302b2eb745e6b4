/*
 * Shows a title, a wrapping message and, below them, the script in a read-only, scrollable text
 * box, with a single close button.
 */
package t3.eldanex.gui.script.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;

/**
 * Tells why a script could not be used, and shows the script below the message.
 */
public class ScriptErrorDialog extends Dialog {

	private final String title;
	private final String message;
	private final String script;

	public ScriptErrorDialog(Shell parent, String title, String message, String script) {
		super(parent);
		this.title = title;
		this.message = message;
		this.script = script;
		// Resizable, so a long script can be read in a bigger window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Label label = new Label(area, SWT.WRAP);
		label.setText(message);
		// The 500-pixel width hint makes the wrapping label break its lines instead of widening
		// the dialog.
		label.setLayoutData(GridDataBuilder.create().fill(true, false).hint(500, SWT.DEFAULT).build());
		Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		// A null script shows an empty box, since SWT's Text.setText rejects null.
		text.setText(script == null ? "" : script);
		text.setLayoutData(GridDataBuilder.create().fill(true, true).hint(500, 200).build());
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The single button uses the OK id with the Close label, so closing with it makes open
		// return Window.OK.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
