/*
 * Moves the editor's selected mapping one place down in its group; MappingActions.moveDown does
 * nothing when that move is not allowed.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveDownListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  MoveDownListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Moves the selected mapping down.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.mappingActions.moveDown();
    // The new position can change which moves are possible, so the toolbar is updated afterwards.
    editor.updateToolbarState();
  }

}
