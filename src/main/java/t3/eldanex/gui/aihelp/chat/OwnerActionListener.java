/*
 * Opens the chat panel's settings whenever the control it listens to is selected.
 */
package t3.eldanex.gui.aihelp.chat;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerActionListener extends SelectionAdapter {

    final ChatPanel owner;

    OwnerActionListener(ChatPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {
        this.owner.openSettings();
    }

}
