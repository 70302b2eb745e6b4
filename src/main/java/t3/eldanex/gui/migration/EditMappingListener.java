/*
 * Runs the mapping editor's column-name edit action when selected, then updates the editor's
 * toolbar state.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditMappingListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  EditMappingListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Edits the column name of the selected mapping.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.mappingActions.runAction();
    // Comes after the action so the toolbar matches the resulting selection.
    editor.updateToolbarState();
  }

}
