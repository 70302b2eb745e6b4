/*
 * Pastes clipboard text into the license import dialog's key field when its paste button is
 * selected, replacing whatever text the field held.
 */
package t3.common.license.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import app.utils.ClipboardUtil;

/**
 * @see ClipboardUtil#getText()
 */
class ClipboardPasteListener extends SelectionAdapter {
    final Composite parentComposite;
    final LicenseImportDialog dialog;

    ClipboardPasteListener(LicenseImportDialog dialog, Composite parentComposite) {
        this.dialog = dialog;
        this.parentComposite = parentComposite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        try {
            final String clipboardContent = ClipboardUtil.getText();

            // A null result means the clipboard holds no text, so the field is left unchanged and
            // an information box says so.
            if (null == clipboardContent) {
                MessageDialog.openInformation(parentComposite.getShell(), "Information", "The clipboard doesn't contain any text.");
            } else {
                dialog.licenseKeyField.setText(clipboardContent);
            }
        } catch (Exception ex) {
            // Any exception from the clipboard read is shown to the user with its message instead
            // of escaping the SWT listener.
            MessageDialog.openInformation(parentComposite.getShell(), "Information", "Couldn't read from the clipboard:\n\n" + ex.getMessage());

        }
    }
}
