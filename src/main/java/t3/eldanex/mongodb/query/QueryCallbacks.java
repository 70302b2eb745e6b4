package t3.eldanex.mongodb.query;

import java.util.List;
import java.util.Map;

/**
 * What the parts of a {@link VisualQueryBuilder} (its query group, projection and sort) ask of
 * the builder: the field names to propose, the glue label width, and the notifications that
 * write the part back to its query text. Each part has its own subclass, which tells its own
 * listener of a change.
 */
public abstract class QueryCallbacks {

  final VisualQueryBuilder owner;
  /** The node or row dragged in this part, null when none is. */
  private QueryNode dragged;
  private boolean dropLineVisible;

  QueryCallbacks(VisualQueryBuilder owner) {
    this.owner = owner;
  }

  /**
   * Writes the part to its query text (see {@link VisualQueryBuilder#notifyListeners()}).
   */
  public abstract void notifyChanged();

  public void onQueryChanged() {
    notifyChanged();
  }

  /** The paths of all fields of the sample documents. */
  public String[] getFieldNames() {
    return owner.fieldNames;
  }

  /** The paths of the array fields of the sample documents. */
  public String[] getArrayFieldNames() {
    return owner.arrayFieldNames;
  }

  /** The member paths of each field, relative to it. */
  @SuppressWarnings("unchecked")
  public Map<String, List<String>> getArrayFieldMembers() {
    return owner.fieldPathMap;
  }

  /** The width of the glue labels ("and", "or") before the nodes. */
  public int getLabelWidth() {
    return owner.labelWidth;
  }

  public void onLayoutChanged() {
    owner.resizeContent();
  }

  public void notifyStructureChanged() {
    onLayoutChanged();
  }

  /** Runs the query of the collection tab. */
  public void runQuery() {
    owner.refreshCallback.run();
  }

  /** Clears the whole builder: query, projection and sort. */
  public void clearAll() {
    owner.resetAll();
  }

  public void setDragged(QueryNode node) {
    this.dragged = node;
  }

  public QueryNode getDragged() {
    return dragged;
  }

  /** Shows or hides the drop line of the sort rows while a row is dragged. */
  public void setDropLineVisible(boolean visible) {
    this.dropLineVisible = visible;
  }

  public boolean isDropLineVisible() {
    return dropLineVisible;
  }

  /** True while a node of this part is dragged. */
  public boolean isDragging() {
    return dragged != null;
  }

  /**
   * A letter typed in a field name or array combo: the key goes on to the combo, whose completer
   * proposes the names that start with it (see {@link ArrayFieldCompleter}).
   */
  public boolean triggerProposals() {
    return onShortcut();
  }

  /**
   * A letter typed in a value editor: the key is never consumed.
   */
  public boolean onShortcut() {
    return false;
  }
}
