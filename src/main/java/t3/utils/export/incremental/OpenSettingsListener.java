/*
 * Whenever this listener's widget is selected, it opens the settings dialog of the page held by
 * the owning context-menu listener.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSettingsListener extends SelectionAdapter {
  final UnitContextMenuListener owner;

  OpenSettingsListener(UnitContextMenuListener menuListener) {
    this.owner = menuListener;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.page.openDialog();
  }
}
