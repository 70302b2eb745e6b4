/*
 * Selection listener that asks the page held by the given context menu listener to show its
 * settings whenever the control is selected.
 */
package t3.utils.export.incremental;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExportSettingsSelectionListener extends SelectionAdapter {
  final UnitContextMenuListener settingsPanel;

  ExportSettingsSelectionListener(UnitContextMenuListener settingsPanel) {
    this.settingsPanel = settingsPanel;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    settingsPanel.page.showSettings();
  }
}
