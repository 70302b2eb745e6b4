/*
 * Selection listener that disposes a given composite, asks the owning KeyStoreSettingsPage to
 * recreate its master password fields, then lays out the owner's composite again with all
 * descendants so the new widgets are sized.
 */
package t3.utils.gui.collectionview.prefs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class DisposeAndRelayoutListener extends SelectionAdapter {

    final Composite composite;
    final KeyStoreSettingsPage owner;

    DisposeAndRelayoutListener(KeyStoreSettingsPage owner,
                               Composite composite) {
        super();
        this.owner = owner;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        super.widgetSelected(event);
        composite.dispose();
        owner.createMasterPasswordFields();
        owner.composite.layout(true, true);
    }
}
