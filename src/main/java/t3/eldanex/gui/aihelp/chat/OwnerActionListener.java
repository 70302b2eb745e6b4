package t3.eldanex.gui.aihelp.chat;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection opens the owner's settings, whatever the event holds.
 */
class OwnerActionListener extends SelectionAdapter {

    final CopyMode owner;

    OwnerActionListener(CopyMode owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent ev) {
        this.owner.openSettings();
    }

}
