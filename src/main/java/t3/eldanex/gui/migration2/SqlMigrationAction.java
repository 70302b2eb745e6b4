package t3.eldanex.gui.migration2;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * A toolbar button of the schema tree: runs the first of its edits that the selection allows.
 */
class SqlMigrationAction extends SelectionAdapter {

  final MigrationEditor editor;
  final List<SchemaTreeAction> actions;

  SqlMigrationAction(MigrationEditor editor, List<SchemaTreeAction> actions) {
    this.editor = editor;
    this.actions = actions;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Map<SchemaTreeAction, ?> allowed = editor.schemaTree.getSelectedColumns();
    actions.stream()
           .filter(allowed::containsKey)
           .findFirst()
           .ifPresent(new SchemaTreeActionRunner(editor));
  }
}
