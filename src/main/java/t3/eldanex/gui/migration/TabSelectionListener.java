/*
 * Combo selection listener that stores the new index on the selector panel and updates it only
 * when the index actually changed, so reselecting the current entry does nothing.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
  final TabSelectorPanel panel;

  TabSelectionListener(TabSelectorPanel selectorPanel) {
    panel = selectorPanel;
  }

  public void widgetSelected(SelectionEvent e) {
    if (panel.combo.getSelectionIndex() != panel.selectedIndex) {
      panel.selectedIndex = panel.combo.getSelectionIndex();
      panel.updateSelection(true);
    }
  }
}
