/*
 * Switches the owner hint bar's tab bar to its second tab whenever the listened widget is
 * selected.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HintBarShowSecondTabListener extends SelectionAdapter {
  final EditorHintBar owner;

  HintBarShowSecondTabListener(EditorHintBar owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.tabBar.showSecondTab();
  }
}
