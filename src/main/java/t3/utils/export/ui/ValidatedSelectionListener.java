/*
 * Selecting the button first asks the owner's applyFunction to confirm the change. If it agrees,
 * the selection is reset, the path field is disabled, the target becomes a path source for this
 * display's clipboard, and refreshCallback runs. If it refuses, the file radio is selected again.
 */
package t3.utils.export.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValidatedSelectionListener extends SelectionAdapter {
    final ExportOptionsPanel owner;

    ValidatedSelectionListener(ExportOptionsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.selectButton.getSelection()) {
            if ((Boolean) owner.applyFunction.apply(owner.sourceHolder)) {
                owner.resetSelection();

                // switch the source to the clipboard of this display
                owner.pathField.setEnabled(false);
                owner.sourceHolder.setTarget(new t3.utils.export.targets.PathSource(t3.utils.export.ClipboardSource.forDisplay(owner.getDisplay())));
                owner.refreshCallback.run();

            } else {
                owner.selectButton.setSelection(false);
                owner.fileRadio.setSelection(true);
            }
        }
    }
}
