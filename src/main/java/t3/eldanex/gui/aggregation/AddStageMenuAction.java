/*
 * Forwards a context-menu selection to the host's addNewStage with true, reaching the host through
 * menu.panel.owner.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddStageMenuAction extends SelectionAdapter {
  final StageContextMenu menu;

  AddStageMenuAction(StageContextMenu menu) {
    this.menu = menu;
  }
  
  @Override
  public void widgetSelected(SelectionEvent e) {
    menu.panel.owner.addNewStage(true);
  }
}
