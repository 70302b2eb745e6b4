/*
 * SWT selection listener that calls the host's execute with true each time the bound widget is
 * selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplySelectionAdapter extends SelectionAdapter {
    final AggregationHost owner;
    ApplySelectionAdapter(AggregationHost owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.execute(true);
    }
}
