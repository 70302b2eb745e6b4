package t3.eldanex.mongodb.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "Enable Field Name Proposals" of the settings menu: switches the field name proposals of the
 * builder's combos on or off.
 */
class ProposalsMenuListener extends SelectionAdapter {
  final QueryGroup group;

  ProposalsMenuListener(QueryGroup group) {
    this.group = group;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    group.proposalsEnabled = group.proposalsItem.getSelection();
    group.reloadSuggestions();
  }
}
