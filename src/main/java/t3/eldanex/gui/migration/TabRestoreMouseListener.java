/*
 * On mouse release, selects the first tab of the folder holding the mapping editor; if the
 * editor's parent is not a CTabFolder nothing happens.
 */
package t3.eldanex.gui.migration;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

class TabRestoreMouseListener extends MouseAdapter {
  final MigrationMappingEditor editor;

  TabRestoreMouseListener(MigrationMappingEditor mappingEditor) {
    editor = mappingEditor;
  }

  public void mouseUp(MouseEvent e) {
    Composite parent = editor.getParent();
    if (parent instanceof CTabFolder) {
      ((CTabFolder) parent).setSelection(0);
    }
  }
}
