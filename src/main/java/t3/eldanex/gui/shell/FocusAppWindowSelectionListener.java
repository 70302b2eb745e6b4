/*
 * On selection, moves focus to the owner's focus target first, then asks the app window to open a
 * window over the owner's shell, passing whether a selection exists.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FocusAppWindowSelectionListener extends SelectionAdapter {
  final DocsViewPanel owner;

  FocusAppWindowSelectionListener(DocsViewPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    owner.focusTarget.setFocus();
    owner.appWindow.openWindow(owner.getShell(), owner.getSelection() != null);
  }
}
