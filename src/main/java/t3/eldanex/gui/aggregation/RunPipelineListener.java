/*
 * Starts a pipeline run by calling the host's runPipeline when its widget is selected.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** Runs the pipeline. */
class RunPipelineListener extends SelectionAdapter {
  final AggregationHost host;

  RunPipelineListener(AggregationHost host) {
    this.host = host;
  }

  @Override
  public void widgetSelected(SelectionEvent sel) {
    host.runPipeline();
  }
}
