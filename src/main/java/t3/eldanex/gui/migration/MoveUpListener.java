/*
 * Moves the editor's selected mapping one place up in its group; MappingActions.moveUp does
 * nothing when that move is not allowed.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  MoveUpListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Moves the selected mapping up.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.mappingActions.moveUp();
    // The new position can change which moves are possible, so the toolbar is updated afterwards.
    editor.updateToolbarState();
  }

}
