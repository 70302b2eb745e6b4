/*
 * Removes the stage that was captured when the context menu was built, calling the host directly
 * with no confirmation step.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteStageListener extends SelectionAdapter {
  final PipelineStage stage;
  final StageContextMenu menu;

  DeleteStageListener(StageContextMenu menu, PipelineStage stage) {
    this.menu = menu;
    this.stage = stage;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    // A null stage, meaning the menu opened without one, turns the click into a no-op.
    if (stage != null) {
      menu.panel.owner.removeStage(stage);
    }
  }
}
