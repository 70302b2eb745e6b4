/*
 * Hands a selection on the export control straight to the editor, which starts the export; the
 * event itself is ignored.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunExportListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  RunExportListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Starts a monitored export of the editor's unit.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.startExport();
  }

}
