package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The field filter combo of the data masking panel: sets the picked filter on the configuration and refreshes the tree.
 */
class FieldFilterAction extends SelectionAdapter {
  final MaskingTabPanel panel;

  FieldFilterAction(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.controller.getConfig().setFieldFilter(FieldFilter.values()[panel.modeCombo.getSelectionIndex()]);
    panel.mappingTree.refresh();
  }
}
