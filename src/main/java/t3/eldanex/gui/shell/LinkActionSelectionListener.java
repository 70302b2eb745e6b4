/*
 * Passes the clicked link's text to the owner's link action, and does nothing while no action has
 * been set.
 */
package t3.eldanex.gui.shell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LinkActionSelectionListener extends SelectionAdapter {
  final LinkedEditorComposite owner;

  LinkActionSelectionListener(LinkedEditorComposite owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    if (owner.linkAction != null) {
      owner.linkAction.accept (e.text);
    }
  }
}
