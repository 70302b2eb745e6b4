/*
 * Fills one text field of the import dialog with clipboard text when the paste button beside it is
 * selected.
 */
package t3.common.license.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.ClipboardSource;

class PasteIntoFieldListener extends SelectionAdapter {
    final Text targetField;
    final LicenseImportDialog dialog;

    PasteIntoFieldListener(LicenseImportDialog dialog, Text targetField) {
        this.dialog = dialog;
        this.targetField = targetField;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final ClipboardSource clipboard = ClipboardSource.create();
        final String result = clipboard.readText();
        // A null read leaves the field unchanged. Otherwise its text is replaced, which fires the
        // field's modify listener and re-checks the Submit button.
        if (result != null)
            targetField.setText(result);
    }
}
