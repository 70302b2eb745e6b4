package t3.eldanex.mongodb.query;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TriState;
import t3.utils.state.SavedState;
import t3.utils.state.Stateful;
import t3.utils.state.TabState;
import t3.utils.widgets.SwtUtils;

/**
 * One node of the query builder's tree: a condition, a group of conditions, or the placeholder
 * row at the end of a group. Each node but the root sits in its group's container behind the
 * glue label ("and", "or") that {@link #getLabel()} returns.
 */
public abstract class QueryNode extends Composite implements Stateful {

  QueryGroup parentGroup;
  private Label label;
  /** The combos whose text is saved with the node's state, by key. */
  private final Map<String, Combo> stateControls = new HashMap<>();

  protected QueryNode(Composite parent, int style, QueryGroup parentGroup) {
    super(parent, style);
    this.parentGroup = parentGroup;
  }

  public Label getLabel() {
    return label;
  }

  public void setLabel(Label label) {
    this.label = label;
  }

  public void disposeLabel() {
    if (!SwtUtils.isDisposed(label)) {
      label.dispose();
    }
    label = null;
  }

  /** The group this node belongs to; null for the root group. */
  public QueryGroup getGroup() {
    return parentGroup;
  }

  /** True when the node is this node or lies anywhere below it. */
  public boolean contains(QueryNode node) {
    for (QueryNode n = node; n != null; n = n.parentGroup) {
      if (n == this) {
        return true;
      }
    }
    return false;
  }

  QueryGroup getRootGroup() {
    return parentGroup.getRootGroup();
  }

  /** Reloads the field name proposals; a node without field editors has none. */
  public void reloadSuggestions() {
    for (org.eclipse.swt.widgets.Control child : getChildren()) {
      if (child instanceof QueryNode) {
        ((QueryNode) child).reloadSuggestions();
      }
    }
  }

  /** Reloads the field names proposed, after the sample documents changed. */
  public void refreshFields() {
    reloadSuggestions();
  }

  /** Sets the value editors back to their values; a node without editors keeps its state. */
  void resetEditors() {
    for (org.eclipse.swt.widgets.Control child : getChildren()) {
      if (child instanceof QueryNode) {
        ((QueryNode) child).resetEditors();
      }
    }
  }

  public abstract TriState getIncludeState();

  public abstract void setIncluded(boolean state);

  public abstract boolean isEmpty();

  /** The node as a part of a MongoDB filter, such as {@code "a": 1}. */
  public abstract String toQueryString();

  /** The key the node writes (the field name, or the group's operator); null for none. */
  public abstract String getGlueName();

  protected abstract boolean hasInvalidChild();

  /** Gives the glue label the background of the container it sits in. */
  protected void applyTheme() {
    if (!SwtUtils.isDisposed(label)) {
      label.setBackground(label.getParent().getBackground());
    }
  }

  /** Saves the text of the combo with the node's state under the key. */
  void registerControl(Combo combo, String key) {
    stateControls.put(key, combo);
  }

  /** Writes the text of the registered combos into the state. */
  void writeState(TabState state) {
    for (Map.Entry<String, Combo> entry : stateControls.entrySet()) {
      if (!SwtUtils.isDisposed(entry.getValue())) {
        state.put(entry.getKey(), entry.getValue().getText());
      }
    }
  }

  /** Sets the registered combos back to the text saved in the state being restored. */
  void finishRestore() {
    SavedState state = Stateful.getCurrentSection();
    if (state == null) {
      return;
    }
    for (Map.Entry<String, Combo> entry : stateControls.entrySet()) {
      String text = state.get(entry.getKey());
      if (text != null && !SwtUtils.isDisposed(entry.getValue())) {
        int index = entry.getValue().indexOf(text);
        if (index >= 0) {
          entry.getValue().select(index);
        }
        else {
          entry.getValue().setText(text);
        }
      }
    }
  }

  /**
   * The node's saved state as a member of its group's state: its values and its "type", by which
   * {@link Stateful#createFromMap} finds the factory that rebuilds it.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  Map toMemberMap(GroupState groupState) {
    SavedState state = (SavedState) saveState();
    Map map = new LinkedHashMap(state.getParams());
    map.put("type", state.getType());
    return map;
  }
}
