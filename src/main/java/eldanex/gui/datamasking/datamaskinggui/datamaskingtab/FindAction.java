package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;
/**
 * The Find toggle of the data masking panel: shows or hides the find bar of the mapping tree.
 */
class FindAction extends SelectionAdapter {
  final MaskingTabPanel panel;

  FindAction(MaskingTabPanel panel) {
    this.panel = panel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    panel.mappingTree.getFindBar().setSearchVisible(((ToolItem) e.widget).getSelection());
  }
}
