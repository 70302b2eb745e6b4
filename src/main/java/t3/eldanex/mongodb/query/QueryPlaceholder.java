package t3.eldanex.mongodb.query;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.TriState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The last row of every query group: the buttons that add a condition or an OR group to it, and
 * the place to drop a node that should go to the end of the group.
 */
public class QueryPlaceholder extends QueryNode {

  final QueryGroup group;
  private final Button addConditionButton;
  private final Button addGroupButton;

  public QueryPlaceholder(Composite parent, QueryGroup group) {
    super(parent, SWT.NONE, group);
    this.group = group;

    setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(0, 0, 0, 0).spacing(5, 0).build());

    addConditionButton = new Button(this, SWT.PUSH);
    addConditionButton.setText("+ Condition");
    addConditionButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());
    addConditionButton.addSelectionListener(new AddConditionListener(group));

    addGroupButton = new Button(this, SWT.PUSH);
    addGroupButton.setText("+ OR Group");
    addGroupButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());
    addGroupButton.addSelectionListener(new AddOrGroupListener(this));

    applyTheme();
  }

  /** Adds an empty condition to the group. */
  static class AddConditionListener extends SelectionAdapter {
    final QueryGroup group;

    AddConditionListener(QueryGroup group) {
      this.group = group;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
      group.addDefaultCondition();
    }
  }

  @Override
  protected void applyTheme() {
    super.applyTheme();
    setBackground(getParent().getBackground());
  }

  /** The placeholder is in no query; it only follows the group's include state. */
  @Override
  public TriState getIncludeState() {
    return addConditionButton.getEnabled() ? TriState.TRUE : TriState.FALSE;
  }

  @Override
  public void setIncluded(boolean state) {
    addConditionButton.setEnabled(state);
    addGroupButton.setEnabled(state);
  }

  @Override
  public boolean isEmpty() {
    return true;
  }

  @Override
  public String toQueryString() {
    return "";
  }

  @Override
  public String getGlueName() {
    return null;
  }

  @Override
  protected boolean hasInvalidChild() {
    return false;
  }
}
