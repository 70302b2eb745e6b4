package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Class TriggerSelectionAdapter.
 */
class TriggerSelectionAdapter extends SelectionAdapter {

    /**
     * The owner.
     */
    final AggregationHost owner;

    /**
     * Instantiates a new trigger selection adapter.
     *
     * @param owner the owner
     */
    TriggerSelectionAdapter(AggregationHost owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every selection runs the host's trigger; the event itself is never inspected.
        owner.runTrigger();
    }
}
