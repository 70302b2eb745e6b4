package t3.utils.w;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;

/**
 * A window that edits one document as JSON beside the result view it came from. Save hands the
 * text to the view; the window stays open until closed, and it knows whether it holds changes that
 * were not saved.
 */
public class JsonEditorPanel extends Dialog {

	private final String title;
	private final Consumer<String> onSave;
	private String savedText;
	private CodeEditor editor;

	/**
	 * @param json the document's JSON when the editor opens
	 * @param onSave writes the edited JSON; an exception it throws is shown and keeps the changes
	 */
	public JsonEditorPanel(Shell parent, String title, String json, Consumer<String> onSave) {
		super(parent);
		this.title = title;
		this.savedText = json;
		this.onSave = onSave;
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MODELESS);
		setBlockOnOpen(false);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		editor = new CodeEditor(area, SWT.BORDER, CodeLanguage.JAVA_JSON, CodeEditor.SCROLL_BARS);
		editor.setLayoutData(GridDataBuilder.create().fill(true, true).hint(600, 400).build());
		editor.setText(savedText);
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "Save", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	/** Saves and keeps the window open. */
	@Override
	protected void okPressed() {
		String text = editor.getText();
		try {
			onSave.accept(text);
			savedText = text;
		} catch (RuntimeException e) {
			Logger.warn(e, "Couldn't save the document");
			DialogUtils.showError(getShell(), "Save", "Couldn't save the document", e);
		}
	}

	/** Whether the text differs from the text last saved (or opened). */
	public boolean isDirty() {
		return editor != null && !editor.isDisposed() && !editor.getText().equals(savedText);
	}

	/** Puts the text last saved (or opened) back. */
	public void discardChanges() {
		if (editor != null && !editor.isDisposed()) {
			editor.setText(savedText);
		}
	}
}
