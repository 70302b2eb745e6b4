package t3.eldanex.gui.migration;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleMappingListener extends SelectionAdapter {
  final MigrationMappingEditor editor;

  ToggleMappingListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  /**
   * Includes the selected mappings when the toolbar's toggle is checked, excludes them otherwise.
   */
  public void widgetSelected(SelectionEvent e) {
    editor.mappingActions.setIncluded(editor.includeItem.getSelection());
    editor.updateToolbarState();
  }

}
