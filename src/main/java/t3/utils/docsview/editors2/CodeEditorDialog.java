/*
 * Dialog that shows a BSON Code value in a code editor and returns the edited text as a new Code.
 * The initial value can arrive before or after the editor widget exists, so both setInitialValue
 * and createDialogArea call refreshText, which fills the editor only once both are present. An
 * optional checkbox writes the add-to-history flag into the shared HistoryOptions, and open resets
 * those options before the area is built. getCodeValue reads the editor text on every call rather
 * than caching a result.
 */
package t3.utils.docsview.editors2;

import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.gridLayout;

import org.bson.types.Code;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import app.utils.DocumentContext;
import app.utils.Platform;
import t3.utils.docsview.editors.FieldEditorDialog;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.SwtUtils;

/**
 * Dialog for viewing and editing code.
 */
public class CodeEditorDialog extends FieldEditorDialog {

    /**
     * Read while building the checkbox, reset in open and updated by CodeHistoryListener through
     * this field.
     */
    final HistoryOptions options;
    private CodeEditor codeText;
    /**
     * Must be a Code when non-null, because refreshText casts it.
     */
    private Object codeValue;

    /**
     * Construct new dialog.
     * 
     * @param parentShell {@link Shell}
     * @param wdb {@link DocumentContext}
     * @param options the history options
     */
    public CodeEditorDialog(Shell parentShell, DocumentContext wdb, HistoryOptions options) {
        super(parentShell, wdb);
        this.options = options;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText("Editor: Code");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);

        result.setLayout(gridLayout().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10)
                .build());

        // The editor gets a border on every platform except Mac. Its height hint is ten text
        // lines.
        codeText = new CodeEditor(result, Platform.isMac() ? SWT.NONE : SWT.BORDER, CodeLanguage.JAVA_JSON, 6);
        codeText.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                .grab(true, true).hint(450, 10 * SwtUtils.getLineHeight(codeText.getTextControl()))
                .build());
        // Covers the case where setInitialValue ran before the editor existed.
        refreshText();

        // The checkbox is enabled only when history is available, enabled and already set to be
        // added; its state reaches the options through CodeHistoryListener.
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
            check.addSelectionListener(new CodeHistoryListener(this, check));

            Text warn = new Text(rcomp, SWT.WRAP);
            warn.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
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

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only OK and Cancel are offered, and OK is the default button.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setInitialValue(Object value) {
        // A null value is ignored, so any value set earlier stays in place.
        if (null == value) {
            return;
        }

        codeValue = value;
        refreshText();
    }

    private void refreshText() {
        // Does nothing until both the editor widget and a value exist.
        if (codeText != null && codeValue != null) {
            codeText.setText(((Code) codeValue).getCode());
        }
    }

    /**
     * Get the code value.
     * 
     * @return the code value
     */
    public Code getCodeValue() {
        // Builds a new Code from the editor's current text on each call, so codeText must already
        // have been created.
        return new Code(codeText.getText());
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The size chosen at first layout becomes the minimum, so the resizable window cannot
        // shrink below it.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getResult() {
        return getCodeValue();
    }

}
