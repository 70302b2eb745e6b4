package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Typing into the URI box chooses the paste option; Enter moves on to the next step.
 */
class UriKeyListener extends KeyAdapter {
    final NewConnectionDialog dialog;

    UriKeyListener(NewConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.character == SWT.CR || event.character == SWT.LF) {
            // The URI box is multi-line, so Enter would otherwise add a line break.
            event.doit = false;
            this.dialog.okPressed();
            return;
        }
        if (!this.dialog.pasteOption.getSelection()) {
            this.dialog.pasteOption.setSelection(true);
            this.dialog.manualOption.setSelection(false);
        }
    }
}
