package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Selection listener of a group's operator combo: switches the group to the chosen operator.
 */
class OperatorComboListener extends SelectionAdapter {
  final QueryGroup group;

  OperatorComboListener(QueryGroup group) {
    this.group = group;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    int index = group.operatorCombo.getSelectionIndex();
    if (index < 0) {
      return;
    }
    group.setLogicalOp(LogicalOp.values()[index]);
    group.refreshAll();
    group.reloadSuggestions();
  }
}
