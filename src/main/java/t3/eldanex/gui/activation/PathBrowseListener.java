/*
 * Selection handler that copies the clipboard's text into the owning activation code page's text
 * field. The field is left unchanged when the clipboard yields no text.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.ClipboardSource;

class PathBrowseListener extends SelectionAdapter {
    final ActivationCodePage owner;

    PathBrowseListener(ActivationCodePage owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String clipboardContent = ClipboardSource.create().readText();
        if(clipboardContent != null) owner.activationCodeText.setText(clipboardContent);
    }
}
