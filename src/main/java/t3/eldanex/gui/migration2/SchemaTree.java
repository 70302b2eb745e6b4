/*
 * Shows a data model's projection as a tree of fields and works out which edits the current
 * selection allows. Each tree element is a Field value that points either at an object and one of
 * its field names, or at a one-to-many join whose content it shows. FieldContentProvider builds
 * these Field values from the model, and FieldLabelProvider paints a node red when the error
 * report names it. setDataModel has to come before populate. refresh rebuilds the report, keeps
 * the expanded rows and notifies the change listeners. A double-click and the context menu both
 * consult getSelectedColumns and hand the chosen action to the action runner.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.ak.errors.ErrorReport;
import t3.utils.ak.errors.ReportFactory;
import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.DataModel;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.UnionNode;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The documents a mapping builds, as a tree of fields: a column value, an object of fields, or an
 * array built from the rows of a one-to-many join. Tells which edits the selection allows.
 */
class SchemaTree extends Composite {

  /**
   * A field of an object (owner set), or the content of an array (array set).
   */
  static final class Field {
    /**
     * The object this field belongs to; null for array content and for the root marker that
     * getSelectedColumns uses.
     */
    final UnionNode owner;
    final String name;
    /**
     * The join whose content this element stands for; set only when owner is null.
     */
    final JoinNode array;

    Field(UnionNode owner, String name, JoinNode array) {
      this.owner = owner;
      this.name = name;
      this.array = array;
    }

    /**
     * Looks the value up by name in the owner on every call, so a field whose value is replaced
     * shows the new node without a new Field. For array content it returns the join's child, which
     * is null when the content is unset.
     */
    ModelNode getNode() {
      return owner != null ? owner.getValue(name) : array.getChild();
    }

    /** Equal for the same field of the same object, so the tree keeps expansion and selection. */
    @Override
    public boolean equals(Object o) {
      // Compares owner and array by identity, so fields of two distinct but equal-looking objects
      // stay apart.
      if (!(o instanceof Field)) return false;
      Field f = (Field) o;
      return f.owner == owner && f.array == array && java.util.Objects.equals(f.name, name);
    }

    @Override
    public int hashCode() {
      // Uses identity hashes to match the == checks in equals.
      return System.identityHashCode(owner) * 31 + System.identityHashCode(array) + java.util.Objects.hashCode(name);
    }

    /** The object that fields are added to when this item is the target. */
    UnionNode asObject() {
      // Null for columns, for arrays, and for array content that is unset or not an object.
      return getNode() instanceof UnionNode ? (UnionNode) getNode() : null;
    }
  }

  /**
   * Called with the object holding the field, its old name and the name the user entered.
   */
  interface RenameListener {
    void rename(UnionNode node, String oldName, String newName);
  }

  private final TreeViewer viewer;
  private DataModel dataModel;
  /**
   * Starts as EMPTY so that populate and refresh work before setReportFactory is called.
   */
  private ReportFactory reportFactory = ReportFactory.EMPTY;
  /**
   * Rebuilt by populate and refresh; the label provider reads it to paint the named nodes red.
   */
  private ErrorReport report;
  private SchemaTreeActionRunner actionListener;
  private RenameListener renameListener;
  /**
   * Run after each selection change and after each refresh.
   */
  private final List<Runnable> changeListeners = new ArrayList<>();

  SchemaTree(Composite parent, int style) {
    super(parent, style);
    setLayout(GridLayoutBuilder.create().margins(0, 0).build());
    viewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
    viewer.getTree().setLayoutData(GridDataBuilder.create().grab(true, true).build());
    viewer.setContentProvider(new FieldContentProvider());
    viewer.setLabelProvider(new FieldLabelProvider());
    // Each selection change notifies the listeners, for example so the toolbar can re-check the
    // allowed edits.
    viewer.addSelectionChangedListener(e -> fireChange());
    // A double-click edits a column field. Failing that it renames an owned field, so a
    // double-click on an object field opens the rename dialog.
    viewer.addDoubleClickListener(e -> runFirst(SchemaTreeAction.EDIT, SchemaTreeAction.RENAME));

    Menu menu = new Menu(viewer.getTree());
    viewer.getTree().setMenu(menu);
    menu.addMenuListener(new ViewMenuShownListener(this, menu));
  }

  void setReportFactory(ReportFactory reportFactory) {
    this.reportFactory = reportFactory;
  }

  void setDataModel(DataModel dataModel) {
    this.dataModel = dataModel;
  }

  void setActionListener(SchemaTreeActionRunner actionListener) {
    this.actionListener = actionListener;
  }

  void setRenameListener(RenameListener renameListener) {
    this.renameListener = renameListener;
  }

  void onChange(Runnable listener) {
    changeListeners.add(listener);
  }

  /**
   * Shows the model's document, fully expanded.
   */
  void populate() {
    // The report is built before setInput so that the labels are coloured at the first paint.
    report = reportFactory.get(dataModel);
    viewer.setInput(dataModel);
    viewer.expandAll();
  }

  void refresh() {
    report = reportFactory.get(dataModel);
    // Field equality lets rebuilt fields match the saved expanded ones by owner and name. A
    // renamed field no longer matches, so it comes back collapsed.
    Object[] expanded = viewer.getExpandedElements();
    viewer.refresh();
    viewer.setExpandedElements(expanded);
    fireChange();
  }

  /**
   * Passes a rename the user asked for to the rename listener.
   */
  void rename(Field field, String newName) {
    // Array content has no owner or name; RENAME is only offered for owned fields.
    if (renameListener != null) renameListener.rename(field.owner, field.name, newName);
  }

  List<Field> getSelectedFields() {
    List<Field> fields = new ArrayList<>();
    // The content provider only yields Field elements, so the cast holds.
    for (Object o : viewer.getStructuredSelection().toList()) fields.add((Field) o);
    return fields;
  }

  /**
   * The dataset the single selected field reads: its column's dataset, or the joined one of an
   * array; null otherwise.
   */
  Dataset getSelectedDataset() {
    List<Field> fields = getSelectedFields();
    // Several selected fields, or none, give null.
    if (fields.size() != 1) return null;
    ModelNode node = fields.get(0).getNode();
    if (node instanceof JoinNode) return ((JoinNode) node).getJoin().getRightSource();
    if (node instanceof ColumnRef) {
      String name = ((ColumnRef) node).getSourceColumn().getDatasetName();
      // Looks the dataset up by the column's dataset name and takes the first match.
      return dataModel.getDatasets().stream().filter(d -> d.getName().equals(name)).findFirst().orElse(null);
    }
    return null;
  }

  /**
   * The edits the selection allows, each with the fields it applies to. With nothing selected,
   * fields can be added to the document itself.
   */
  Map<SchemaTreeAction, List<Field>> getSelectedColumns() {
    // An EnumMap iterates in the enum's declaration order, which fixes the order of the context
    // menu entries.
    Map<SchemaTreeAction, List<Field>> actions = new EnumMap<>(SchemaTreeAction.class);
    // Without a model or a projection no edit is offered.
    if (dataModel == null || dataModel.getProjection() == null) return actions;
    List<Field> fields = getSelectedFields();
    if (fields.isEmpty()) {
      // A Field with all parts null marks the document root; the action runner resolves it to the
      // projection.
      List<Field> root = Collections.singletonList(new Field(null, null, null));
      for (SchemaTreeAction a : new SchemaTreeAction[]{SchemaTreeAction.ADD_ONE_TO_ONE, SchemaTreeAction.ADD_FINAL_FIELD,
          SchemaTreeAction.ADD_ARRAY_FIELD, SchemaTreeAction.ADD_OBJECT_FIELD}) {
        actions.put(a, root);
      }
      return actions;
    }
    if (fields.size() > 1) {
      // Bulk removal is offered only when every selected field belongs to an object. Selecting two
      // object fields allows it, but adding an "(array content)" row to the selection leaves no
      // edits.
      if (fields.stream().allMatch(f -> f.owner != null)) actions.put(SchemaTreeAction.REMOVE_MULTIPLE_FIELDS, fields);
      return actions;
    }
    Field field = fields.get(0);
    ModelNode node = field.getNode();
    // Every single selection allows a one-to-one dataset; the runner falls back to the projection
    // when the field is not an object.
    actions.put(SchemaTreeAction.ADD_ONE_TO_ONE, fields);
    if (node instanceof UnionNode) {
      actions.put(SchemaTreeAction.ADD_FINAL_FIELD, fields);
      actions.put(SchemaTreeAction.ADD_ARRAY_FIELD, fields);
      actions.put(SchemaTreeAction.ADD_OBJECT_FIELD, fields);
    } else if (node instanceof ColumnRef) {
      actions.put(SchemaTreeAction.EDIT, fields);
    } else if (node instanceof JoinNode) {
      // An array without content offers the three kinds of content; an array with content can only
      // be cleared.
      if (((JoinNode) node).getChild() == null) {
        actions.put(SchemaTreeAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY, fields);
        actions.put(SchemaTreeAction.SET_ARRAY_AS_CONTENT_OF_ARRAY, fields);
        actions.put(SchemaTreeAction.SET_OBJECT_AS_CONTENT_OF_ARRAY, fields);
      } else {
        actions.put(SchemaTreeAction.CLEAR_ARRAY, fields);
      }
    }
    if (field.owner != null) {
      actions.put(SchemaTreeAction.RENAME, fields);
      actions.put(SchemaTreeAction.REMOVE_ONE_FIELD, fields);
      List<Pair<String, ModelNode>> siblings = field.owner.getFields();
      // With three siblings, index 0 allows only down, index 2 only up and index 1 both. A name
      // that is not found gives -1 and allows neither.
      int index = indexOf(siblings, field.name);
      if (index > 0) actions.put(SchemaTreeAction.MOVE_FIELD_UP, fields);
      if (index >= 0 && index < siblings.size() - 1) actions.put(SchemaTreeAction.MOVE_FIELD_DOWN, fields);
    }
    return actions;
  }

  /**
   * Position of the first field with this name, or -1 when none has it.
   */
  static int indexOf(List<Pair<String, ModelNode>> fields, String name) {
    for (int i = 0; i < fields.size(); i++) {
      if (fields.get(i).getKey().equals(name)) return i;
    }
    return -1;
  }

  /**
   * Runs the first candidate that the selection allows, in the order given. Nothing happens when
   * no action listener is set.
   */
  private void runFirst(SchemaTreeAction... candidates) {
    Map<SchemaTreeAction, List<Field>> allowed = getSelectedColumns();
    for (SchemaTreeAction a : candidates) {
      if (allowed.containsKey(a) && actionListener != null) {
        actionListener.accept(a);
        return;
      }
    }
  }

  /**
   * Fills the context menu with the edits that the selected fields allow.
   */
  void prepareMenu(Menu menu) {
    // The menu object is reused, so the entries from the previous opening are disposed first.
    for (MenuItem item : menu.getItems()) item.dispose();
    for (SchemaTreeAction a : getSelectedColumns().keySet()) {
      MenuItem item = new MenuItem(menu, SWT.PUSH);
      item.setText(a.getLabel());
      item.addListener(SWT.Selection, e -> {
        if (actionListener != null) actionListener.accept(a);
      });
    }
  }

  private void fireChange() {
    for (Runnable r : changeListeners) r.run();
  }

  /**
   * One Field per pair, in the object's own field order.
   */
  private static List<Field> fieldsOf(UnionNode node) {
    List<Field> fields = new ArrayList<>();
    for (Pair<String, ModelNode> f : node.getFields()) fields.add(new Field(node, f.getKey(), null));
    return fields;
  }

  private static final class FieldContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
      // The input has to be a DataModel; a model without a projection gives an empty tree.
      UnionNode root = ((DataModel) input).getProjection();
      return root == null ? new Object[0] : fieldsOf(root).toArray();
    }

    @Override
    public Object[] getChildren(Object element) {
      ModelNode node = ((Field) element).getNode();
      if (node instanceof UnionNode) return fieldsOf((UnionNode) node).toArray();
      // Array content shows as a single child only when it is set, so an empty array is a leaf.
      if (node instanceof JoinNode && ((JoinNode) node).getChild() != null) {
        return new Object[]{new Field(null, null, (JoinNode) node)};
      }
      return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
      // Fields do not record their parent, so none is reported.
      return null;
    }

    @Override
    public boolean hasChildren(Object element) {
      // Builds the children just to count them.
      return getChildren(element).length > 0;
    }
  }

  private final class FieldLabelProvider extends ColumnLabelProvider {

    @Override
    public String getText(Object element) {
      Field field = (Field) element;
      ModelNode node = field.getNode();
      // Array content has no name of its own, so it gets a fixed label.
      String name = field.owner != null ? field.name : "(array content)";
      if (node instanceof ColumnRef) return name + " : " + ((ColumnRef) node).getColumnLabel();
      if (node instanceof UnionNode) return name + " { }";
      // An array shows the name of the dataset whose rows make it up.
      if (node instanceof JoinNode) return name + " [ " + ((JoinNode) node).getJoin().getRightSource().getName() + " ]";
      return name;
    }

    @Override
    public Image getImage(Object element) {
      ModelNode node = ((Field) element).getNode();
      if (node instanceof JoinNode) return ImageRegistry.getImage(IconName.OneToMany);
      if (node instanceof UnionNode) return ImageRegistry.getImage(IconName.ObjectAdd);
      return ImageRegistry.getImage(IconName.ColumnAdd);
    }

    @Override
    public Color getForeground(Object element) {
      ModelNode node = ((Field) element).getNode();
      // Nodes that the current report names as having an error are painted red; the rest use the
      // default colour.
      if (report != null && node != null && report.hasNamedError(node)) {
        return getDisplay().getSystemColor(SWT.COLOR_RED);
      }
      return null;
    }
  }
}
