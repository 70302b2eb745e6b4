/*
 * Shows a dialog for adding an element, reusing BaseFieldDialog's type and value controls and,
 * when history is available, a Collection History checkbox. A caller builds it with a
 * HistoryOptions object and opens it through openFor, which records the element name before
 * opening. The checkbox writes straight back into that same HistoryOptions object through
 * AddElementHistoryListener, so the caller reads the user's choice from the object it passed in
 * once the dialog closes.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import app.utils.DocumentContext;
import app.utils.document.FieldType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class AddElementDialog extends BaseFieldDialog {
    protected FieldType elementFieldType;
    HistoryOptions historyOptions;

    public AddElementDialog(Shell parentShell, DocumentContext context,
            FieldType fieldType, HistoryOptions historyOptions) {
        super(parentShell, context);
        this.historyOptions = historyOptions;
        this.fieldType = fieldType;
    }

    /**
     * Stores the element name in the inherited field first, then opens; the result is open()'s
     * return code, the id of the button that closed the dialog, such as OK or CANCEL.
     */
    public int openFor(String elementName) {
        this.elementName = elementName;
        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Add Element");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite)super.createDialogArea(parent);

        addTypeControls(dialogArea);
        addValueControls(dialogArea);

        // The close listener is attached only when getShell returns a shell.
        Shell shell = getShell();
        if (shell != null) {
            shell.addShellListener(new ShellCloseListener(this));
        }

        // The history row is added to parent rather than dialogArea, so it is laid out as a
        // sibling after the inherited dialog area.
        if (historyOptions.isHistoryAvailable()) {
            Composite addHistory = new Composite(parent, SWT.NONE);
            addHistory.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());
            Button addToHistory = new Button(addHistory, SWT.CHECK);
            addToHistory.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            addToHistory.setText("Add documents updated through this operation to Collection History.");
            // The checkbox is editable only when changing is allowed, history is enabled and
            // adding is already on; with adding off it shows unchecked and stays disabled.
            addToHistory.setEnabled(historyOptions.canChangeAddToHistory() &&  historyOptions.isHistoryEnabled() && historyOptions.isAddToHistory());
            addToHistory.setSelection(historyOptions.isAddToHistory());
            addToHistory.addSelectionListener(new AddElementHistoryListener(this, addToHistory));
            Text warning = new Text(addHistory, SWT.WRAP);
            warning.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            warning.setEditable(false);
            warning.setBackground(parent.getBackground());
            warning.setText("This may increase the time necessary to complete this operation.");
            // The warning uses the same enabled rule, so it greys out together with the checkbox.
            warning.setEnabled(historyOptions.canChangeAddToHistory() &&  historyOptions.isHistoryEnabled() && historyOptions.isAddToHistory());
        }

        return dialogArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, OK, "Add Element", true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }
}
