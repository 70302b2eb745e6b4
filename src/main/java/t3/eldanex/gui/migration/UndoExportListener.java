/*
 * Passes a selection on the undo control to the editor's revertExport; the listener holds only the
 * editor and ignores the event.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UndoExportListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  UndoExportListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Reverts the most recent monitored export.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.revertExport();
  }

}
