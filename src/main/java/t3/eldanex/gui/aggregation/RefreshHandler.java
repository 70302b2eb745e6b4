/*
 * Any selection on the widget it is attached to reruns the whole pipeline through
 * AggregationHost.runPipeline.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshHandler extends SelectionAdapter {
    final AggregationHost builder;

    RefreshHandler(AggregationHost builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        builder.runPipeline();
    }
}
