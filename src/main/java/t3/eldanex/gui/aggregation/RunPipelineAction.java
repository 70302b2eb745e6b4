/*
 * Runs the whole aggregation pipeline through the host whenever the widget it listens to is
 * selected; the event's details are ignored.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the full pipeline. */
class RunPipelineAction extends SelectionAdapter {
    final AggregationHost host;

    RunPipelineAction(AggregationHost host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        host.runPipeline();
    }
}
