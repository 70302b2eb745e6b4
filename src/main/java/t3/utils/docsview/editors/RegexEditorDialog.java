/*
 * Edits a BSON regular expression as a pattern field plus one check box per option letter. The
 * value moves one way through the dialog: setInitialValue sets it before open, createDialogArea
 * copies it into the widgets, okPressed rebuilds it from them, and getResult hands it back. So
 * setInitialValue has to be called before open. open also resets the history options, and the
 * history check box writes straight into them.
 */
package t3.utils.docsview.editors;

import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.gridLayout;

import org.bson.BsonRegularExpression;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.DocumentContext;
import t3.core.history.HistoryOptions;

/**
 * Dialog for editing a regular expression: its pattern and its options.
 */
public class RegexEditorDialog extends FieldEditorDialog {

    /** The options offered, as letters and labels. */
    private static final String[][] OPTIONS = {
        { "i", "Case insensitive (i)" },
        { "m", "Multiline (m)" },
        { "x", "Extended, ignore white space (x)" },
        { "s", "Dot matches new lines (s)" } };

    /**
     * May be null; then no history box is shown and open resets nothing.
     */
    final HistoryOptions options;
    private Text patternText;
    private final Button[] optionButtons = new Button[OPTIONS.length];
    /**
     * Stays an empty pattern unless setInitialValue gets a BsonRegularExpression or a Pattern.
     */
    private BsonRegularExpression value = new BsonRegularExpression("");

    public RegexEditorDialog(Shell parentShell, DocumentContext documents, HistoryOptions options) {
        super(parentShell, documents);
        this.options = options;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Editor: Regular Expression");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);
        result.setLayout(gridLayout().numColumns(2).equalWidth(false).spacing(10, 10).margins(10, 10).build());

        new Label(result, SWT.NONE).setText("Pattern:");
        patternText = new Text(result, SWT.BORDER);
        patternText.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(400, SWT.DEFAULT).build());
        patternText.setText(value.getPattern());

        // Each option row starts with an empty label that fills the first column, so the check
        // boxes line up under the pattern field.
        for (int i = 0; i < OPTIONS.length; i++) {
            new Label(result, SWT.NONE);
            optionButtons[i] = new Button(result, SWT.CHECK);
            optionButtons[i].setText(OPTIONS[i][1]);
            // A box is checked when its letter is in the options string. Letters outside OPTIONS
            // have no box, and okPressed builds the options only from the boxes, so those letters
            // are not kept on OK.
            optionButtons[i].setSelection(value.getOptions().contains(OPTIONS[i][0]));
        }

        // Same rule as the other editor dialogs: the box is enabled only when history is
        // available, enabled and add-to-history is on.
        if (options != null && options.isHistoryOptionVisible()) {
            Composite rcomp = new Composite(parent, SWT.NONE);
            rcomp.setLayout(gridLayout().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).build());
            Button check = new Button(rcomp, SWT.CHECK);
            check.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            check.setText("Add documents updated through this operation to Collection History.");
            check.setEnabled(options.isHistoryAvailable() && options.isHistoryEnabled() && options.isAddToHistory());
            check.setSelection(options.isAddToHistory());
            check.addListener(SWT.Selection, e -> options.setAddToHistory(check.getSelection()));
        }
        return result;
    }

    @Override
    public int open() {
        if (options != null) {
            // Resets before the widgets are built, so the history box shows the default settings
            // rather than a choice left from an earlier open.
            options.resetToDefault();
        }
        return super.open();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Keeps the entered expression, since the widgets are gone once the dialog closes.
     */
    @Override
    protected void okPressed() {
        // The letters follow OPTIONS order, not the order they were clicked in: with the i and s
        // boxes checked the options become "is".
        StringBuilder flags = new StringBuilder();
        for (int i = 0; i < OPTIONS.length; i++) {
            if (optionButtons[i].getSelection()) {
                flags.append(OPTIONS[i][0]);
            }
        }
        value = new BsonRegularExpression(patternText.getText(), flags.toString());
        super.okPressed();
    }

    @Override
    public void setInitialValue(Object initial) {
        // Any other type, null included, leaves value as it was.
        if (initial instanceof BsonRegularExpression) {
            value = (BsonRegularExpression) initial;
        } else if (initial instanceof java.util.regex.Pattern) {
            java.util.regex.Pattern p = (java.util.regex.Pattern) initial;
            int f = p.flags();
            // Maps the four Java flags to the letters the check boxes use, and leaves out other
            // flags. For CASE_INSENSITIVE | DOTALL this gives "is".
            String flags = ((f & java.util.regex.Pattern.CASE_INSENSITIVE) != 0 ? "i" : "")
                    + ((f & java.util.regex.Pattern.MULTILINE) != 0 ? "m" : "")
                    + ((f & java.util.regex.Pattern.COMMENTS) != 0 ? "x" : "")
                    + ((f & java.util.regex.Pattern.DOTALL) != 0 ? "s" : "");
            value = new BsonRegularExpression(p.pattern(), flags);
        }
    }

    @Override
    public Object getResult() {
        // After cancel this is still the initial value, because only okPressed replaces it.
        return value;
    }
}
