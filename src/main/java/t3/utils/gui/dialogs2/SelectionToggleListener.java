/*
 * A selection listener that marks its AppWindow dirty on any selection event, without looking at
 * the event itself.
 */
package t3.utils.gui.dialogs2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionToggleListener extends SelectionAdapter {
    final AppWindow owner;

    SelectionToggleListener(AppWindow owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.setDirty(true);
    }
}
