package t3.eldanex.gui.migration;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;

class ChangeDatabaseListener extends MouseAdapter {
  final MigrationMappingEditor editor;
  final Composite panel;

  ChangeDatabaseListener(MigrationMappingEditor mappingEditor, Composite panel) {
    editor = mappingEditor;
    this.panel = panel;
  }

  /**
   * A click on the "(change)" link lets the user pick another target for the unit; the unit tells
   * the editor of the change through its listeners.
   */
  public void mouseUp(MouseEvent e) {
    editor.connectionContext.renameUnit(editor.exportSession);
  }

}
