package app.schedule.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class IntelliShellSelectionListener extends SelectionAdapter {
    final NewTaskDialog dialog;

    IntelliShellSelectionListener(NewTaskDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Selecting the IntelliShell Script radio sets the dialog's type to INTELLISHELL_SCRIPT.
     */
    public void widgetSelected(SelectionEvent e) {
        dialog.selectIntelliShell();
    }
}
