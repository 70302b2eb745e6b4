/*
 * Dialog that edits a BSON Document as JSON text in a code editor. setInitialValue converts the
 * Document into a DocObject tree, and refreshText renders that tree as JSON once the editor
 * exists. The Validate, Format JSON and OK buttons all run validateJson, which parses the text
 * into parsedDocument or reports the error position. On OK, the parsed top-level nodes are copied
 * into a new DocObject, which getJsonValue converts back to a Document; a failed parse keeps the
 * dialog open. An optional checkbox writes the add-to-history flag into the shared HistoryOptions.
 */
package t3.utils.docsview.editors2;

import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.gridLayout;

import java.util.List;

import org.bson.Document;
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
import t3.utils.docsview.editors.FieldEditorDialog;
import app.utils.document.DocObject;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.json.JsonParseException2;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.DocumentFormatter;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog for editing documents directly in JSON.
 */
public class JsonEditorDialog extends FieldEditorDialog {

    final HistoryOptions options;

    /**
     * Holds the initial tree until OK succeeds and the parsed tree afterwards, so a cancelled
     * dialog still returns the initial document.
     */
    DocObject document;
    CodeEditor jsonText;

    /**
     * Id for the "Format text" button.
     */
    protected static final int FORMAT_BUTTON_ID = 100;

    /**
     * Handled in buttonPressed without closing the dialog, like FORMAT_BUTTON_ID.
     */
    private static final int VALIDATE_BUTTON_ID = 101;

    /**
     * Written by each successful validateJson and read by okPressed right after its own
     * validation, so it always matches the text that was just checked. A failed parse leaves the
     * previous tree in place.
     */
    private RootNode parsedDocument;

    /**
     * Construct new editor dialog.
     * 
     * @param parentShell {@link Shell}
     * @param wdb {@link DocumentContext}
     * @param options the history options
     */
    public JsonEditorDialog(Shell parentShell, DocumentContext wdb, HistoryOptions options) {
        super(parentShell, wdb);
        this.options = options;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText("Editor: Object");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);

        result.setLayout(gridLayout().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10)
                .build());

        jsonText = new CodeEditor(result, Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 1030);
        jsonText.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                .grab(true, true).hint(450, 10 * SwtUtils.getLineHeight(jsonText.getTextControl()))
                .build());
        // Does nothing if setInitialValue has not run yet.
        refreshText();

        // The checkbox is enabled only when history is available, enabled and already set to be
        // added; its state reaches the options through JsonHistoryListener.
        if (options.isHistoryOptionVisible()) {
            Composite rcomp = new Composite(parent, SWT.NONE);
            rcomp.setLayout(gridLayout().numColumns(1).equalWidth(false).spacing(10, 10)
                    .margins(10, 10).build());

            Button check = new Button(rcomp, SWT.CHECK);
            check.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
            check.setText("Add documents updated through this operation to Collection History.");
            check.setEnabled(options.isHistoryAvailable() && options.isHistoryEnabled()
                    && options.isAddToHistory());
            check.setSelection(options.isAddToHistory());
            check.addSelectionListener(new JsonHistoryListener(this, check));

            Text warn = new Text(rcomp, SWT.WRAP);
            warn.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
            warn.setEditable(false);
            warn.setBackground(parent.getBackground());
            warn.setText("This may increase the time necessary to complete this operation.");
            warn.setEnabled(options.isHistoryAvailable() && options.isHistoryEnabled()
                    && options.isAddToHistory());
        }

        return result;
    }

    @Override
    public int open() {
        // Resetting before super.open matters because open builds the dialog area, which reads
        // these options.
        if (options != null) {
            options.resetToDefault();
        }
        return super.open();
    }

    private void refreshText() {
        if (jsonText != null && document != null) {
            // Renders the tree with default formatter settings in field-value-only JSON mode.
            jsonText.setText(new DocumentFormatter().withDefaults().format(document, JsonOutputMode.FIELD_VALUE_ONLY).text);
        }
    }

    /**
     * Format the displayed JSON.
     * 
     */
    private void formatText() {
        // Text is reformatted only after it parses, so a syntax error is reported instead of being
        // formatted.
        if (!validateJson(jsonText.getText())) {
            return;
        }
        jsonText.format();
    }

    private boolean validateJson(String text) {
        boolean result = true;
        try {
            // On a parse error, the message gives line and column, the caret is moved to the error
            // offset and the text widget gets focus.
            parsedDocument = new JsonParser().parse(text, true);
        } catch (JsonParseException2 jpe) {
            DialogUtils.showInfo(getShell(), "JSON Validation",
                    jpe.getMessage() + " at line " + jpe.getLine() + ", col "
                            + jpe.getColumn());
            jsonText.select(jpe.getOffset(), jpe.getOffset());
            jsonText.getViewer().getTextWidget().setFocus();
            result = false;
        }
        return result;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public void setInitialValue(Object value) {
        // The value must be a Document, because it is cast before conversion.
        document = CommandBuilder.fromDocument((Document) value);
    }

    /**
     * Get the current JSON value.
     * 
     * @return the json value
     */
    public Document getJsonValue() {
        return CommandBuilder.toDocument(document);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Validate and Format JSON come before OK and Cancel in the button bar, and only OK is the
        // default button.
        createButton(parent, VALIDATE_BUTTON_ID, "Validate", false);
        createButton(parent, FORMAT_BUTTON_ID, "Format JSON", false);
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == VALIDATE_BUTTON_ID) {
            if (validateJson(jsonText.getText())) {
                DialogUtils.showInfo(getShell(), "JSON Validation",
                        "The text contains valid JSON.");
            }
        } else if (buttonId == FORMAT_BUTTON_ID) {
            formatText();
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        // Invalid JSON leaves the dialog open. Valid JSON has its top-level nodes moved under a
        // new unnamed DocObject, which becomes the document that getJsonValue returns.
        if (validateJson(jsonText.getText())) {
            DocObject dobj = new DocObject("");
            for (DocNode node : (List<DocNode>) parsedDocument.getChildren()) {
                dobj.addChild(node);
            }
            document = dobj;
            super.okPressed();
        }
    }

    @Override
    public Object getResult() {
        return getJsonValue();
    }

}
