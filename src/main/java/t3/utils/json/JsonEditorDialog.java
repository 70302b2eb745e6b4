package t3.utils.json;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.mongodb.query.panel.HintController;
import t3.eldanex.mongodb.query.panel.MongoQuery;
import t3.utils.code.CodeLanguage;
import t3.utils.completion.QueryMode;
import t3.utils.editor.code.CodeEditor;
import t3.utils.shell.completion.model.QuerySource;
import t3.utils.widgets.GridDataBuilder;

/**
 * Edits a query as JSON over several lines, with the completions of the collection's fields. Its
 * run button closes it with the return code 0 ({@link IDialogConstants#OK_ID}).
 */
public class JsonEditorDialog extends Dialog {

	private final int width;
	private final int height;
	private final QuerySource completions;
	private final boolean autoSuggest;
	private String title = "JSON Editor";
	private String runLabel = IDialogConstants.OK_LABEL;
	private String text = "";
	private CodeEditor editor;

	/**
	 * @param width the width of the editor; 0 for the default size
	 * @param height the height of the editor; 0 for the default size
	 * @param autoSuggest whether completions are proposed while typing
	 */
	public JsonEditorDialog(Shell parent, int width, int height, QuerySource completions, boolean autoSuggest) {
		super(parent);
		this.width = width;
		this.height = height;
		this.completions = completions;
		this.autoSuggest = autoSuggest;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setRunLabel(String runLabel) {
		this.runLabel = runLabel;
	}

	public void setInitialText(String text) {
		this.text = text;
	}

	/** The text as the dialog was closed with. */
	public String getText() {
		return text;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Point getInitialSize() {
		return width > 0 && height > 0 ? new Point(width, height) : super.getInitialSize();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		editor = new CodeEditor(area, SWT.BORDER, CodeLanguage.JAVA_JSON, CodeEditor.SCROLL_BARS | CodeEditor.CONTENT_ASSIST);
		editor.setLayoutData(GridDataBuilder.create().fill(true, true).hint(600, 300).build());
		editor.setText(text);
		editor.setHintController(new HintController(MongoQuery.create(completions, QueryMode.Find), autoSuggest));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, runLabel, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		text = editor.getText();
		super.okPressed();
	}
}
