/*
 * Forwards a selection to the editor's mapping actions and then refreshes the editor's toolbar
 * state; the event itself is not read.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMappingListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  RemoveMappingListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Removes the selected mappings.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.mappingActions.performAction();
    // The toolbar is updated after the action has run, so it sees the result of the removal.
    editor.updateToolbarState();
  }

}
