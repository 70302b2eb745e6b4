/*
 * Prompts for a collection name and assigns it to every selected DataItem, then refreshes the
 * viewer.
 */
package t3.eldanex.gui.migration2;

import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Messages;
import t3.utils.model.DataItem;

class TargetCollectionSelectListener extends SelectionAdapter {

  final TargetPanel owner;

  TargetCollectionSelectListener(TargetPanel owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    InputDialog dlg = new InputDialog(
        owner.host.getShell(),
        "Target Collection", "Target Collection:",
        null,
        (String newText) -> {
          // Returns null for a valid name, which InputDialog accepts. Otherwise the errors are
          // joined by newlines and shown as the dialog's error, and OK stays disabled.
          List<String> errors = Messages.findInvalidNames(newText);
          return errors.isEmpty() ? null : String.join("\n", errors);
        });
    // Cancel leaves the items unchanged. With no selection the loop does nothing, but the viewer
    // is still refreshed.
    if (dlg.open() == Window.OK) {
      for (DataItem r : (List<DataItem>) owner.host.state.getSelectedItems()) {
        r.setCollectionName(dlg.getValue());
      }
      owner.host.state.viewer.refresh();
    }
  }
}
