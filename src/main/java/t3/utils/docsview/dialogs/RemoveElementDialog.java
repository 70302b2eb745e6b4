/*
 * Asks the user to confirm removing an element, showing a message from the caller beside a system
 * icon chosen by iconId, with a Collection History checkbox when history is available. The
 * checkbox writes into the HistoryOptions passed to the constructor through
 * RemoveElementHistoryListener, so the caller reads the choice back from that object after open
 * returns. The OK button is labelled Remove element and is the default button.
 */
package t3.utils.docsview.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class RemoveElementDialog extends Dialog {

    private final String message;
    private final int iconId;
    final HistoryOptions historyOptions;

    public RemoveElementDialog(Shell parentShell, String message, int iconId, HistoryOptions historyOptions) {
        super(parentShell);
        this.message = message;
        this.iconId = iconId;
        this.historyOptions = historyOptions;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Remove element");
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, OK, "Remove element", true);
        createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite)super.createDialogArea(parent);
        CLabel label = new CLabel(dialogArea, SWT.NONE);
        label.setText(message);
        // iconId goes to Display.getSystemImage, so it needs to be an SWT system icon constant
        // such as SWT.ICON_WARNING.
        label.setImage(getShell().getDisplay().getSystemImage(iconId));

        // Here the history row is placed inside dialogArea, below the message label.
        if (historyOptions.isHistoryAvailable()) {
            Composite addHistory = new Composite(dialogArea, SWT.NONE);
            addHistory.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());
            Button addToHistory = new Button(addHistory, SWT.CHECK);
            addToHistory.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            addToHistory.setText("Add documents updated through this operation to Collection History.");
            // Enabled only when changing is allowed, history is enabled and adding is already on;
            // otherwise the checkbox is greyed out and shows the current setting.
            addToHistory.setEnabled(historyOptions.canChangeAddToHistory() &&  historyOptions.isHistoryEnabled() && historyOptions.isAddToHistory());
            addToHistory.setSelection(historyOptions.isAddToHistory());
            addToHistory.addSelectionListener(new RemoveElementHistoryListener(this, addToHistory));
            Text warning = new Text(addHistory, SWT.WRAP);
            warning.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            warning.setEditable(false);
            warning.setBackground(parent.getBackground());
            warning.setText("This may increase the time necessary to complete this operation.");
            // The warning follows the same enabled rule, so it greys out together with the
            // checkbox.
            warning.setEnabled(historyOptions.canChangeAddToHistory() &&  historyOptions.isHistoryEnabled() && historyOptions.isAddToHistory());
        }

        return dialogArea;
    }
}
