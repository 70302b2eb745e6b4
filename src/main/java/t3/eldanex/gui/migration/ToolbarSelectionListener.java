/*
 * Toolbar selection listener that forwards each selection to the editor's mapping actions, read at
 * event time so a replaced actions object is used.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  ToolbarSelectionListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  public void widgetSelected(SelectionEvent e) {
    editor.mappingActions.onSelected();
  }

}
