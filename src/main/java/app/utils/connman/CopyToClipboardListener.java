/*
 * Selection listener that copies the export dialog's URI text to the clipboard.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

/**
 * Copies the exported connection URI to the clipboard.
 */
class CopyToClipboardListener extends SelectionAdapter {

    final ExportUriDialog dialog;

    CopyToClipboardListener(ExportUriDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The text is read at each click, so later changes to the URI field are copied.
        ClipboardUtil.copyText(dialog.uriText.getText());
    }
}
