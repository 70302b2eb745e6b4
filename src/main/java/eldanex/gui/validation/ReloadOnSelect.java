/*
 * Selection listener that makes the owning add-collection dialog recompute its field states
 * whenever the widget is selected.
 */
package eldanex.gui.validation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadOnSelect extends SelectionAdapter {

    final AddCollectionDialog owner;

    ReloadOnSelect(AddCollectionDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.updateFieldStates();
    }
}
