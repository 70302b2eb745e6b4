/*
 * Radio handler for per-document mode. When the button held in allButton is selected, it sets
 * ONE_BY_ONE on the dialog, disables the shared strategy combo, forces oneByOneButton off and
 * allButton on, and recursively enables the per-document panel.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

class ApplyModeOneByOneListener extends SelectionAdapter {
    final Button allButton;
    final Button oneByOneButton;
    final Composite composite;
    final ConflictResolutionDialog dialog;

    ApplyModeOneByOneListener(ConflictResolutionDialog resolutionDialog, Button allButton, Button oneByOneButton,
            Composite composite) {
        dialog = resolutionDialog;
        this.allButton = allButton;
        this.oneByOneButton = oneByOneButton;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The dialog passes its one-by-one radio as allButton and its apply-to-all radio as
        // oneByOneButton. So this test passes exactly when per-document mode has just been picked.
        if (allButton.getSelection()) {
            dialog.applyMode = ConflictApplyMode.ONE_BY_ONE;
            dialog.strategyCombo.setEnabled(false);
            oneByOneButton.setSelection(false);
            allButton.setSelection(true);
            SwtUtils.setEnabledRecursively(composite, true);
        }
    }
}
