package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Delete Condition" of a value editor's type menu: removes the condition from its group.
 */
class ClearValueListener extends SelectionAdapter {
  final TypedValueEditor editor;
  final QueryNode node;

  ClearValueListener(TypedValueEditor editor, QueryNode node) {
    this.editor = editor;
    this.node = node;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    QueryGroup group = node.getGroup();
    group.removeNode(node);
    group.refreshAll();
  }
}
