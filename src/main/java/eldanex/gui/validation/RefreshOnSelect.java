/*
 * Selection listener that asks the owning add-collection dialog to recompute its field states each
 * time a widget is selected.
 */
package eldanex.gui.validation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOnSelect extends SelectionAdapter {

    final AddCollectionDialog owner;

    RefreshOnSelect(AddCollectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateFieldStates();
    }
}
