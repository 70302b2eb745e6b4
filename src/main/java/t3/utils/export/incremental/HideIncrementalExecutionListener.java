/*
 * Turns off showIncrementalExecution on the options dialog when the hide button becomes selected.
 * For a new export it first asks for confirmation through a remembered yes/no prompt. If the user
 * declines, it keeps the flag on and restores the button selection.
 */
package t3.utils.export.incremental;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.DialogUtils;

class HideIncrementalExecutionListener extends SelectionAdapter {
    final ExportOptionsDialog settings;
    final Button hideButton;
    final Button showButton;

    HideIncrementalExecutionListener(ExportOptionsDialog settings, Button hideButton, Button showButton) {
        this.settings = settings;
        this.hideButton = hideButton;
        this.showButton = showButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selection events also arrive when the button is cleared; only the event that leaves
        // hideButton selected acts.
        if (!hideButton.getSelection()) return;
        if (settings.isNewExport) {
            if (DialogUtils.askRememberedYesNo(settings.getShell(),
                    "Hide Incremental Execution",
                    "Some of your export units have Incremental Execution configured. Hiding Incremental Execution will disable any existing unit configuration.\n\n" +
                    "Would you like to continue?",
                    IDialogConstants.OK_LABEL)) {
                settings.showIncrementalExecution = false;
            } else {
                settings.showIncrementalExecution = true;
                // Declining flips both buttons back so the visible choice matches the flag that
                // was kept.
                hideButton.setSelection(false);
                showButton.setSelection(true);
            }
        } else {
            settings.showIncrementalExecution = false;
        }
    }
}
