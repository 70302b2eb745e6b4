/*
 * Table paint listener that colours each row that is neither selected nor hot from its comparison
 * descriptor, which it finds by the item's index in the presenter's table item list.
 */
package app.compare2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

import t3.compare.compare2.model.ComparisonDescriptor;

class DiffRowColorizer implements Listener {
    final ComparePresenter owner;
    DiffRowColorizer(ComparePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(Event ev) {
        // Selected and hot rows keep the platform's own highlight colours.
        if ((ev.detail & SWT.SELECTED) != 0) return;
        if ((ev.detail & SWT.HOT) != 0) return;
        // With no descriptors there is nothing to look up, so the row is left unchanged.
        if (owner.comparisonView.getResult().getDescriptors().isEmpty()) return;
        TableItem item =  (TableItem) ev.item;
        // Relies on tableItems holding this item at the same index as its descriptor in the
        // result.
        ComparisonDescriptor descriptor = owner.comparisonView.getResult().getDescriptors().get(owner.tableItems.indexOf(item));
        item.setForeground(
                (descriptor.isValid()) ? owner.differingForeground :
                        owner.getDisplay().getSystemColor(SWT.COLOR_RED));
        item.setBackground(descriptor.getColor());
    }
}
