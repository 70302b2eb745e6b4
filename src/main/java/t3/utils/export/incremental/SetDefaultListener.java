/*
 * On selection, saves the dialog's current working values as the stored defaults and then shows an
 * information message. The dialog stays open and its values are kept.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.DialogUtils;

class SetDefaultListener extends SelectionAdapter {

  final ExportOptionsDialog dialog;

  SetDefaultListener(ExportOptionsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    dialog.saveDefaults();
    DialogUtils.showInfo(dialog.getShell(), "Export options", "The selected options have been saved as default and will be used for any newly created export");
  }
}
