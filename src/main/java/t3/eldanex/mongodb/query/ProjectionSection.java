/*
 * Hosts a column of projection rows above a push button and turns the included, non-empty rows
 * into a MongoDB projection document. Rows come in through addItem, from the button or from other
 * callers, and leave through removeItem or clear. The items list keeps the rows' on-screen order
 * because each new row is moved just above the button. refreshAll is the shared step after a
 * change: it lays the rows out, derives the root checkbox's tri-state from them, and tells the
 * callbacks that the structure and the query changed.
 */
package t3.eldanex.mongodb.query;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.Feature;
import app.utils.AppInfo;
import app.utils.TriState;
import t3.eldanex.mongodb.query.builder.projection.ProjectionMode;
import t3.utils.state.Stateful;
import t3.utils.widgets.CheckboxField;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The projection section of the query builder: one row per projected field, and a button that
 * adds one.
 */
public final class ProjectionSection extends Composite implements Stateful {

  private final QueryCallbacks callbacks;
  private final CheckboxField rootButton;
  private final List<ProjectionItem> items = new ArrayList<>();
  private final Button addButton;

  public static ProjectionSection create(Composite parent, QueryCallbacks callbacks, CheckboxField rootBtnInclude) {
    return new ProjectionSection(parent, callbacks, rootBtnInclude);
  }

  private ProjectionSection(Composite parent, QueryCallbacks callbacks, CheckboxField rootBtnInclude) {
    super(parent, SWT.NONE);
    this.callbacks = callbacks;
    this.rootButton = rootBtnInclude;
    setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(0, 0, 5, 0).spacing(0, 5).build());
    setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
    addButton = new Button(this, SWT.PUSH);
    addButton.setText("+ Projection");
    addButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());
    // The button adds an empty row in include mode, focuses it and notifies, so the projection
    // text updates at once.
    addButton.addListener(SWT.Selection, e -> addItem("", ProjectionMode.INCLUDE, null, true, true));
  }

  public QueryCallbacks getCallbacks() {
    return callbacks;
  }

  public List getItems() {
    return items;
  }

  /** Adds a row above the add button. */
  public void addItem(String field, ProjectionMode mode, Object value, boolean setFocus, boolean notifyChanged) {
    // When the feature check fails, the method returns before a row exists, so nothing is added,
    // focused or notified.
    if (!AppInfo.checkFeature(getShell(), Feature.VISUAL_QUERY_BUILDER)) {
      return;
    }
    ProjectionItem item = new ProjectionItem(this, field, mode, value);
    // The row is created as the section's last child, after the button, so this move keeps the
    // button at the bottom and the rows in list order.
    item.moveAbove(addButton);
    items.add(item);
    if (setFocus) {
      item.focus();
    }
    if (notifyChanged) {
      // With notifyChanged false, no layout or notification happens here, and the caller must run
      // refreshAll itself.
      refreshAll();
    }
  }

  void removeItem(ProjectionItem item) {
    items.remove(item);
    item.dispose();
    refreshAll();
  }

  /** Offers the current field names in every row, after the sample documents changed. */
  public void refreshFields() {
    for (ProjectionItem item : items) {
      item.refreshFields();
    }
  }

  public void clear() {
    for (ProjectionItem item : items) {
      item.dispose();
    }
    // Clearing neither lays out nor notifies, so a caller that wants the screen and query updated
    // calls refreshAll afterwards.
    items.clear();
  }

  public void setAllEnabled(boolean enabled) {
    for (ProjectionItem item : items) {
      item.setIncluded(enabled);
    }
    addButton.setEnabled(enabled);
  }

  /** Lays the rows out, sets the section's toggle from the rows and writes the projection. */
  public void refreshAll() {
    layout(true, true);
    long included = items.stream().filter(ProjectionItem::isIncluded).count();
    // With 3 rows of which 2 are included, the state is MIDDLE. With no rows, 0 equals the size of
    // 0, so the state is TRUE.
    rootButton.setState(included == items.size() ? TriState.TRUE : included == 0 ? TriState.FALSE : TriState.MIDDLE);
    callbacks.notifyStructureChanged();
    callbacks.notifyChanged();
  }

  /** The projection document: "{}" when no row is part of it. */
  public String toQueryString() {
    StringBuilder buf = new StringBuilder();
    for (ProjectionItem item : items) {
      if (!item.isEmpty() && item.isIncluded()) {
        // The first row written opens the document with "{ " and each later one adds ", ", so rows
        // a and b give "{ a…, b… }".
        buf.append(buf.length() == 0 ? "{ " : ", ").append(item.toQueryString());
      }
    }
    return buf.length() == 0 ? "{}" : buf.append(" }").toString();
  }
}
