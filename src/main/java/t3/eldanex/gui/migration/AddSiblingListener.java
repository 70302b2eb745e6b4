/*
 * Runs the editor's mapping action on each selection, then has the editor update its toolbar
 * state.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSiblingListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  AddSiblingListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Adds a sibling mapping after the selected one.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.mappingActions.execute();
    // Comes after execute, so the toolbar state is worked out from the mappings as changed.
    editor.updateToolbarState();
  }

}
