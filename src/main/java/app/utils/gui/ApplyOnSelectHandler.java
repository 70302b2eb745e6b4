/*
 * On selection, replaces the owning PlaceholderTextField's text with the value from its
 * pathSupplier, then calls selectEnd on it after that text is in place.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyOnSelectHandler extends SelectionAdapter {
    final PlaceholderTextField parent;

    ApplyOnSelectHandler(PlaceholderTextField parent) {
        this.parent = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        parent.setText(parent.pathSupplier.get());
        parent.selectEnd();
    }
}
