/*
 * A resizable JFace dialog that shows a string in a read-only code editor, with Copy and Close
 * buttons. setTitle and setCode must be called before the dialog opens, because the shell title
 * and the editor text are read only when JFace builds the shell and the dialog area.
 */
package t3.utils.code;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.ClipboardUtil;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;

/**
 * Shows generated code (a shell script) read-only, with a button that copies it.
 */
public class CodeDialog extends Dialog {

	/**
	 * JFace reserves ids from CLIENT_ID upward for custom buttons, so this id stays clear of the
	 * standard ones such as OK and Cancel.
	 */
	private static final int COPY_ID = IDialogConstants.CLIENT_ID + 1;

	private String title = "Code";
	private String code = "";

	public CodeDialog(Shell parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCode(String code) {
		// Null becomes "", so the editor and the clipboard always get a string.
		this.code = code == null ? "" : code;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		CodeEditor editor = new CodeEditor(area, SWT.BORDER, CodeLanguage.JAVA_JSON, CodeEditor.READ_ONLY | CodeEditor.SCROLL_BARS);
		editor.setLayoutData(GridDataBuilder.create().fill(true, true).hint(600, 300).build());
		editor.setText(code);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button copy = createButton(parent, COPY_ID, "Copy", false);
		copy.setToolTipText("Copy the code to the clipboard");
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Copy leaves the dialog open; any other id, here only the Close button with OK_ID, goes
		// to JFace, which closes the dialog.
		if (buttonId == COPY_ID) {
			ClipboardUtil.copyText(code);
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
