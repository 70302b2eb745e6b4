/*
 * Dialog that edits an array value as JSON text in a code editor. setInitialValue converts the
 * incoming ArrayList to an ArrayField, createDialogArea renders it through updateText, and
 * validate parses the edited text into parsedDocument by wrapping it in an object under the key
 * "array". okPressed keeps the dialog open until validation succeeds, then replaces array with the
 * parsed field, and getResult converts that field back to a new ArrayList. When history is
 * available, a checkbox below the editor writes the add-to-history choice into the shared
 * HistoryOptions, which open resets first.
 */
package t3.utils.docsview.editors2;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import app.utils.DocumentContext;
import app.utils.JsonOutputMode;
import app.utils.Platform;
import app.utils.QueryResult;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.DocumentFormatter;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.docsview.editors.FieldEditorDialog;
import app.utils.document.ArrayField;
import app.utils.document.RootNode;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.json.JsonParseException2;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ArrayEditorDialog extends FieldEditorDialog {

	/**
	 * History settings shared with ArrayHistoryListener, which receives this dialog together with
	 * the checkbox; they are read when the checkbox is built.
	 */
	final HistoryOptions options;

    /**
     * Current array value; it is set from the initial value and replaced by the parsed array on a
     * successful OK.
     */
    ArrayField array;
    private CodeEditor arrayText;

    // Document parsed from the text of this dialog.
    private RootNode parsedDocument;

    // Button IDs
    protected final static int FORMAT_BUTTON_ID = 100;
    /**
     * Custom IDs passed to createButton; buttonPressed dispatches on them, so they must differ
     * from the JFace OK and Cancel IDs.
     */
    private static final int VALIDATE_BUTTON_ID = 101;


    public ArrayEditorDialog(Shell shell, DocumentContext dt, HistoryOptions options) {
        super(shell, dt);

    	this.options = options;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Editor: Array");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
    	Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        arrayText = new CodeEditor(composite, Platform.isMac() ? 0 : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
        // The preferred size is 450 pixels wide and ten scaled line heights tall, and the editor
        // grabs extra space when the dialog is resized.
        arrayText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, SwtUtils.scale(arrayText.getLineHeight()) * 10).build());

        // The editor only gets content if setInitialValue ran before the dialog area was built,
        // because setInitialValue itself does not refresh the text.
        updateText();

        if (options.isHistoryAvailable()) {
	        Composite historyComp;

			// The history area is added to the parent rather than to the editor composite, so it
			// sits below the editor.
			historyComp = new Composite(parent, SWT.NONE);
			historyComp.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

			Button b = new Button( historyComp, SWT.CHECK );
			b.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			b.setText("Add documents updated through this operation to Collection History.");

			// The checkbox can be toggled only when history is enabled, the collection is tracked
			// and addToHistory is already on; otherwise it just shows the addToHistory state.
			b.setEnabled( options.isHistoryEnabled() && options.isCollectionTracked() && options.isAddToHistory() );
	        b.setSelection( options.isAddToHistory() );

	        b.addSelectionListener( new ArrayHistoryListener(this, b) );

			Text text = new Text(historyComp, SWT.WRAP);
			text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			text.setEditable(false);
			text.setBackground(parent.getBackground());
			text.setText("This may increase the time necessary to complete this operation.");

			text.setEnabled( options.isHistoryEnabled() && options.isCollectionTracked() && options.isAddToHistory() );
	    }

        return composite;
    }

    @Override
	public int open() {
		if (options != null) {
			// JFace builds the dialog area inside open, so resetting first makes the checkbox read
			// the default options rather than a choice left from an earlier use.
			options.resetToDefault();
		}

		return super.open();
	}

    private void updateText() {
        if (null == arrayText || null == array) {
            return; // too early
        }
        // FIELD_VALUE_ONLY writes just the value, such as [1, 2], without a field name, so the
        // text has the bracketed form that validate expects.
        QueryResult json = (new DocumentFormatter()).getJsonWriter().format(array, JsonOutputMode.FIELD_VALUE_ONLY);
        arrayText.setText(json.text);
    }

    /**
     * Returns true only when the text is a JSON array. On success parsedDocument holds the parsed
     * wrapper, which okPressed relies on; each failure shows a message and returns false.
     */
    private boolean validate(String init) {
        String input = init.trim();
        // A quick bracket check on the trimmed text: "  [1, 2] " passes, while "{\"a\": 1}" or "1"
        // fail before any parsing.
        if (false == (input.startsWith("[") && input.endsWith("]"))) {
            // early error
        	DialogUtils.showInfo(getShell(), "JSON Validation", "Input is not an array");
            return false;
        }
        // wrap it to say we have a regular object, but return array only
        try {
            // The parser reads a document, so the text is embedded as the value of "array": [1, 2]
            // becomes { "array" : [1, 2] }, whose "array" child is then checked.
            String content = "{ \"array\" : " + init + " }";
            parsedDocument = new JsonParser().parse(content, true);
            // The bracket test alone does not prove the value is an array, so the parsed child's
            // type is checked as well.
            if (parsedDocument.findChild("array") instanceof ArrayField) {
                return true;
            }
            DialogUtils.showInfo(getShell(), "JSON Validation", "The text doesn't contain a valid JSON array.");
            return false;
        } catch (JsonParseException2 pe) {
        	DialogUtils.showInfo(getShell(), "JSON Validation", pe.getMessage() + " at line " + pe.getLine() + ", col " + pe.getColumn());
            // Moves the caret to the offset the parser reported and focuses the editor, so the
            // user lands near the error.
            arrayText.selectRange(pe.getOffset(), pe.getOffset());
            arrayText.getViewer().getTextWidget().setFocus();
        }
        return false;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public void setInitialValue(Object initialValue) {
        // The initial value is cast to a raw ArrayList; any other type fails here with a
        // ClassCastException.
        array = CommandBuilder.toArrayField((ArrayList) initialValue);
    }

    public ArrayList getArrayValue() {
        // Wraps the converted list in a new ArrayList, so each call hands the caller a separate
        // list object.
        return new ArrayList(CommandBuilder.toList(array));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Validate and Format come before OK and Cancel, and OK is the default button.
        createButton(parent, VALIDATE_BUTTON_ID, "Validate", false);
        createButton(parent, FORMAT_BUTTON_ID, "Format JSON", false);

        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId) {
        // Validate and Format are handled here without calling super, so they never close the
        // dialog. Every other ID goes to JFace, which routes OK and Cancel to okPressed and
        // cancelPressed.
        if (buttonId == VALIDATE_BUTTON_ID) {
            String valueStr = arrayText.getText();
            if (false == validate(valueStr)) {
                return;
            }
            DialogUtils.showInfo(getShell(), "JSON Validation", "The text is a valid JSON array.");
        } else  if (buttonId == FORMAT_BUTTON_ID) {
            arrayText.formatText();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        // validate input before closing dialog
        String value = arrayText.getText();
        if (false == validate(value)) {
            return;
        }
        // After a successful validate, parsedDocument was just set, so this branch takes the
        // parsed array.
        if (parsedDocument.findChild("array") instanceof ArrayField) {
            array = (ArrayField) parsedDocument.findChild("array");
        } else {
            DialogUtils.showInfo(getShell(), "JSON Validation", "The text does not contain a valid JSON array.");
            return;
        }
        super.okPressed();
    }

    @Override
    public Object getResult() {
        // Converts the current array on each call, so after Cancel it returns the contents of the
        // initial value.
        return getArrayValue();
    }
}
