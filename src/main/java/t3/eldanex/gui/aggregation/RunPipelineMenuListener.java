/*
 * Runs the pipeline from the stage context menu, reaching the host through menu.panel.owner.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunPipelineMenuListener extends SelectionAdapter {
  final StageContextMenu menu;

  RunPipelineMenuListener(StageContextMenu menu) {
    this.menu = menu;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    menu.panel.owner.runPipeline();
  }
}
