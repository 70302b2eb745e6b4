/*
 * Relays a selection on the editor's new-mapping control to the editor, which holds all the state;
 * the listener keeps only that reference.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NewMappingListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  NewMappingListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Opens the new mapping dialog of the editor.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.onNewMapping();
  }

}
