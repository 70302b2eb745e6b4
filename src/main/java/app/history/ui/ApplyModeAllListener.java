/*
 * Radio handler that switches the conflict dialog to apply-to-all mode. It records the mode on the
 * dialog, clears the other radio, enables the shared strategy combo and recursively disables the
 * per-document panel.
 */
package app.history.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.SwtUtils;

class ApplyModeAllListener extends SelectionAdapter {
    final Button allButton;
    final Button oneByOneButton;
    final Composite composite;
    final ConflictResolutionDialog dialog;

    ApplyModeAllListener(ConflictResolutionDialog resolutionDialog, Button allButton, Button oneByOneButton,
            Composite composite) {
        dialog = resolutionDialog;
        this.allButton = allButton;
        this.oneByOneButton = oneByOneButton;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Acts only when its own button ends up selected. A radio also fires a selection event
        // when it is deselected, and that event is ignored here.
        if (allButton.getSelection()) {
            dialog.applyMode = ConflictApplyMode.APPLY_TO_ALL;
            oneByOneButton.setSelection(false);
            dialog.strategyCombo.setEnabled(true);
            SwtUtils.setEnabledRecursively(composite, false);
        }
    }
}
