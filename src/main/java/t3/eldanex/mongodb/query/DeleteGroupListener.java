package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The delete icon of a child group: removes the group and its conditions from its parent.
 */
class DeleteGroupListener extends SelectionAdapter {
  final QueryGroup group;

  DeleteGroupListener(QueryGroup group) {
    this.group = group;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    QueryGroup parent = group.parentGroup;
    parent.removeNode(group);
    parent.refreshAll();
  }
}
