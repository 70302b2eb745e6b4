/*
 * Applies one schema-tree edit to the data model in place. accept asks the tree again for the
 * fields that the action applies to and resolves the target object and node, with the root marker
 * standing for the projection. It then runs the dialogs that the edit needs and finally calls
 * refreshViews. The cases that return early, such as a cancelled array dialog or a rename, skip
 * the refresh. New tables become TableDatasets whose names are unique among the model's datasets
 * and the editor's pendingDatasets. Tables added for one-to-many arrays are also recorded in
 * pendingDatasets. The nested dialogs only gather the user's choices for accept and its helpers.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import convert.veltavio.QualifiedColumn;
import app.utils.Messages;
import app.utils.TextUtils;
import t3.utils.datamodel.ColumnRef;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.ModelNode;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.SourceColumn;
import t3.utils.datamodel.TableDataset;
import t3.utils.datamodel.UnionNode;
import t3.utils.mapping.ChildEntry;
import t3.utils.mapping.SelectionResolver;
import t3.utils.widgets.GridDataBuilder;

/**
 * Carries out an edit of the schema tree on the fields it applies to, asking the user for names,
 * columns and datasets where the edit needs them, and refreshes the editor.
 */
class SchemaTreeActionRunner implements Consumer<SchemaTreeAction> {

  final MigrationEditor editor;

  SchemaTreeActionRunner(MigrationEditor editor) {
    this.editor = editor;
  }

  @Override
  public void accept(SchemaTreeAction action) {
    // Re-reads the allowed edits, so an action that the current selection does not allow does
    // nothing.
    List<SchemaTree.Field> fields = editor.schemaTree.getSelectedColumns().get(action);
    if (fields == null || fields.isEmpty()) return;
    SchemaTree.Field field = fields.get(0);
    // For the root marker both target and node are the projection. Otherwise the target is the
    // field's node as an object, which is null for columns and arrays.
    UnionNode target = field.owner == null && field.array == null ? editor.dataModel.getProjection() : field.asObject();
    ModelNode node = field.owner == null && field.array == null ? target : field.getNode();
    switch (action) {
      case ADD_ONE_TO_ONE:
        // With a column field selected the target is null, so the new dataset's fields go to the
        // top level of the document.
        addOneToOne(new SelectionResolver(editor.dataModel).sourcesOf(node),
                    target != null ? target : editor.dataModel.getProjection());
        break;
      case ADD_FINAL_FIELD: {
        ChildEntry column = chooseColumn(node);
        // The column's name is offered as the field name. A cancelled column choice leaves name
        // null, so nothing is added, but the views are still refreshed.
        String name = column == null ? null : askName(target, column.getChildName());
        if (name != null) target.getFields().add(new Pair<>(name, toRef(column)));
        break;
      }
      case SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY: {
        ChildEntry column = chooseColumn(node);
        if (column != null) ((JoinNode) node).setChild(toRef(column));
        break;
      }
      case ADD_ARRAY_FIELD: {
        // The array editor gets the target's current field names along with the default name
        // "array".
        EditorDialog<ArrayFieldEditor> dialog = new EditorDialog<>(editor.getShell(), "Add array",
            area -> new ArrayFieldEditor(area, SWT.NONE, new StyledMessageText("array", namesOf(target))),
            e -> e.getFieldEditor().isValid());
        // Cancelling here returns before the refresh, since the model is unchanged.
        if (dialog.open() != Dialog.OK) return;
        JoinNode array = chooseOneToMany(node);
        if (array == null) return;
        // Added before its content is chosen, so that its own dataset is in scope for the content.
        target.getFields().add(new Pair<>(dialog.name, array));
        // The content may stay null when the user declines a column or a nested array.
        array.setChild(contentOf(dialog.type, array));
        break;
      }
      case SET_ARRAY_AS_CONTENT_OF_ARRAY: {
        JoinNode array = chooseOneToMany(node);
        if (array != null) ((JoinNode) node).setChild(array);
        break;
      }
      case ADD_OBJECT_FIELD: {
        String name = askName(target, "object");
        if (name != null) target.getFields().add(new Pair<>(name, new UnionNode(new ArrayList<>())));
        break;
      }
      case SET_OBJECT_AS_CONTENT_OF_ARRAY:
        ((JoinNode) node).setChild(new UnionNode(new ArrayList<>()));
        break;
      case EDIT: {
        ChildEntry column = chooseColumn(node);
        if (column == null) return;
        // Passes the same name as old and new, so only the value changes to the new column
        // reference.
        if (field.owner != null) field.owner.renameField(field.name, field.name, toRef(column));
        else field.array.setChild(toRef(column));
        break;
      }
      case RENAME: {
        InputDialog dialog = new InputDialog(editor.getShell(), "Rename field", "New field name:", field.name, null);
        // The field name is the dialog's initial value, and the entered value goes to the tree's
        // rename listener.
        if (dialog.open() == Dialog.OK) editor.schemaTree.rename(field, dialog.getValue());
        // The rename listener refreshes the views itself.
        return;
      }
      case CLEAR_ARRAY:
        ((JoinNode) node).setChild(null);
        break;
      case REMOVE_ONE_FIELD:
      case REMOVE_MULTIPLE_FIELDS:
        // Removes by name from each field's owner; for REMOVE_ONE_FIELD the list holds a single
        // field.
        for (SchemaTree.Field f : fields) {
          f.owner.getFields().removeIf(p -> p.getKey().equals(f.name));
        }
        break;
      case MOVE_FIELD_UP:
      case MOVE_FIELD_DOWN: {
        List<Pair<String, ModelNode>> siblings = field.owner.getFields();
        int index = SchemaTree.indexOf(siblings, field.name);
        // The index is in range because getSelectedColumns offers up only when index > 0 and down
        // only when index < size - 1. For example, moving index 2 up swaps positions 2 and 1.
        Collections.swap(siblings, index, action == SchemaTreeAction.MOVE_FIELD_UP ? index - 1 : index + 1);
        break;
      }
      default:
        return;
    }
    editor.refreshViews();
  }

  /**
   * A column reference to the chosen dataset and column, with null as its second argument.
   */
  private static ColumnRef toRef(ChildEntry column) {
    return new ColumnRef(new SourceColumn(column.getDatasetName(), column.getChildName()), null);
  }

  /**
   * Lets the user pick one of the columns of the datasets in scope at the node; null when cancelled
   * or when there are none.
   */
  private ChildEntry chooseColumn(ModelNode node) {
    List<ChildEntry> columns;
    try {
      // A failure while listing the columns is reported and treated like a cancel.
      columns = editor.listDatasetsFor(node);
    } catch (Exception ex) {
      editor.reportColumnError(ex);
      return null;
    }
    if (columns.isEmpty()) {
      // An empty list is reported separately from a failed one.
      editor.reportUnreadableColumns();
      return null;
    }
    ColumnChooser dialog = new ColumnChooser(editor.getShell(), columns);
    return dialog.open() == Dialog.OK ? dialog.chosen : null;
  }

  /**
   * Asks for the name of a new field of the object; null when cancelled or not valid (which is
   * reported).
   */
  private String askName(UnionNode target, String initial) {
    InputDialog dialog = new InputDialog(editor.getShell(), "New field", "Field name:", initial, null);
    if (dialog.open() != Dialog.OK) return null;
    // The name is trimmed before it is validated and checked for duplicates, so " id " clashes
    // with an existing "id".
    String name = dialog.getValue().trim();
    List<String> errors = Messages.validateName(name, "");
    if (!errors.isEmpty()) {
      editor.reportInvalidFieldNames(errors);
      return null;
    }
    if (target.containsField(name)) {
      editor.reportDuplicateField(name);
      return null;
    }
    return name;
  }

  /**
   * Asks which table's rows build the array and how they join to a dataset in scope at the node;
   * null when cancelled.
   */
  private JoinNode chooseOneToMany(ModelNode node) {
    // The datasets in scope at the node are resolved to the datasets that the join dialog offers
    // to tie to.
    Join scope = new SelectionResolver(editor.dataModel).sourcesOf(node);
    List<Dataset> immediate = new SelectionResolver(editor.dataModel).resolve(scope);
    List<QualifiedColumn> tables = editor.collectTargetTables(immediate);
    // The dialog starts on the first dataset in scope and the first target table, when there are
    // any.
    OneToManyDatasetDialog dialog = new OneToManyDatasetDialog(editor.getShell(),
        ColumnConfig.ofFull(immediate, tables, editor.collectRelatedDatasets(immediate), editor.datasetResolver,
                            editor::pickTable, immediate.isEmpty() ? null : immediate.get(0),
                            tables.stream().findFirst().orElse(null), new ArrayList<>(), new ArrayList<>()));
    dialog.setTitle("Add one-to-many relationship");
    // A missing table or dataset counts as a cancel.
    if (dialog.open() != Dialog.OK || dialog.getSelectedTable() == null || dialog.getDataset() == null) return null;
    TableDataset table = newDataset(dialog.getSelectedTable());
    // The dataset is not yet in the model's list, so recording it here keeps later new datasets
    // from taking its name.
    editor.pendingDatasets.put(table.getName(), table);
    // The array's join ties the new table to the chosen dataset through the chosen fields, and
    // starts with no content.
    return new JoinNode(new Join(table, dialog.getDataset().getName(), dialog.getFieldNames()), null);
  }

  /**
   * The content of a new array's elements, of the chosen kind: a column, a nested array, an empty
   * object or an object with a field per column of the array's dataset; null when not chosen.
   */
  private ModelNode contentOf(ArrayElementType type, JoinNode array) {
    // Any element type other than VALUE, ARRAY and OBJECT gives an object with a field per column
    // of the array's dataset.
    switch (type) {
      case VALUE: {
        ChildEntry column = chooseColumn(array);
        return column == null ? null : toRef(column);
      }
      case ARRAY:
        // The nested array is chosen with this array as the scope, so its rows can join to this
        // array's dataset.
        return chooseOneToMany(array);
      case OBJECT:
        return new UnionNode(new ArrayList<>());
      default:
        return objectOfColumns(array.getJoin().getRightSource());
    }
  }

  /**
   * An object with a field for each column of the dataset, named like the column.
   */
  private UnionNode objectOfColumns(Dataset dataset) {
    List<Pair<String, ModelNode>> fields = new ArrayList<>();
    // If reading the columns fails part-way, the error is reported and the object keeps the
    // columns read so far.
    try {
      for (String column : editor.datasetResolver.childrenOf(dataset)) {
        fields.add(new Pair<>(column, toRef(new ChildEntry(dataset.getName(), column))));
      }
    } catch (Exception ex) {
      editor.reportColumnError(ex);
    }
    return new UnionNode(fields);
  }

  private static Set<String> namesOf(UnionNode object) {
    return object.getFields().stream().map(Pair::getKey).collect(Collectors.toSet());
  }

  private void addOneToOne(Join scope, UnionNode target) {
    // The new dataset is added as a join condition on the scope at the selection, not as a field.
    List<Dataset> immediate = new SelectionResolver(editor.dataModel).resolve(scope);
    List<QualifiedColumn> tables = editor.collectTargetTables(immediate);
    DatasetDialog dialog = new DatasetDialog(editor.getShell(),
        ColumnConfig.ofFull(immediate, tables, editor.collectRelatedDatasets(immediate), editor.datasetResolver,
                            editor::pickTable, immediate.isEmpty() ? null : immediate.get(0),
                            tables.stream().findFirst().orElse(null), new ArrayList<>(), new ArrayList<>()));
    dialog.setTitle("Add one-to-one dataset");
    if (dialog.open() != Dialog.OK || dialog.getSelectedTable() == null || dialog.getDataset() == null) return;
    TableDataset table = newDataset(dialog.getSelectedTable());
    scope.getConditions().add(new JoinCondition(dialog.getDataset().getName(), table, dialog.getFieldNames()));

    // Optionally the new dataset's columns become fields, in a nested object or in the object itself.
    EditorDialog<NestedObjectEditor> fields = new EditorDialog<>(editor.getShell(), "Add fields",
        area -> new NestedObjectEditor(area, SWT.NONE, new StyledMessageText(table.getName(), namesOf(target))),
        e -> e.getSelectedMode() != FieldAddMode.NESTED_OBJECT || e.getFieldEditor().isValid());
    // Cancelling keeps the joined dataset but adds no fields.
    if (fields.open() != Dialog.OK) return;
    UnionNode columns = objectOfColumns(table);
    // Nested mode adds one object field. TOP_LEVEL adds each column directly, renaming a column
    // when its name clashes with a field already there or with one added earlier in the loop. Any
    // other mode adds nothing.
    if (fields.mode == FieldAddMode.NESTED_OBJECT) {
      target.getFields().add(new Pair<>(fields.name, columns));
    } else if (fields.mode == FieldAddMode.TOP_LEVEL) {
      Set<String> names = namesOf(target);
      for (Pair<String, ModelNode> f : columns.getFields()) {
        String name = TextUtils.makeUnique(f.getKey(), names);
        names.add(name);
        target.getFields().add(new Pair<>(name, f.getValue()));
      }
    }
  }

  /**
   * A dataset for the table, named after it and unique among the model's datasets.
   */
  private TableDataset newDataset(QualifiedColumn ref) {
    // Names already used in the model and in the pending datasets are both avoided.
    Set<String> names = editor.dataModel.getDatasets().stream().map(Dataset::getName).collect(Collectors.toSet());
    names.addAll(editor.pendingDatasets.keySet());
    // The unique name starts from the ref's column part; schema, table and column are passed
    // through unchanged.
    return new TableDataset(TextUtils.makeUnique(ref.getColumn(), names), ref.getSchema(), ref.getTable(), ref.getColumn());
  }

  /**
   * Shows an array or nested-object editor; OK closes only while the editor's input is valid, and
   * keeps the chosen name and kind.
   */
  private static final class EditorDialog<E extends Composite> extends Dialog {

    private final String title;
    private final java.util.function.Function<Composite, E> factory;
    private final java.util.function.Predicate<E> valid;
    /**
     * Created in createDialogArea and tested by the predicate when OK is pressed.
     */
    private E content;
    String name;
    /**
     * Set only by the array editor; mode is set only by the nested-object editor, so the other one
     * stays null.
     */
    ArrayElementType type;
    FieldAddMode mode;

    EditorDialog(Shell shell, String title, java.util.function.Function<Composite, E> factory,
                 java.util.function.Predicate<E> valid) {
      super(shell);
      this.title = title;
      this.factory = factory;
      this.valid = valid;
    }

    @Override
    protected void configureShell(Shell shell) {
      super.configureShell(shell);
      shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Composite area = (Composite) super.createDialogArea(parent);
      // The factory builds the editor inside the standard dialog area.
      content = factory.apply(area);
      return area;
    }

    @Override
    protected void okPressed() {
      // While the input is invalid, OK leaves the dialog open.
      if (!valid.test(content)) return;
      if (content instanceof ArrayFieldEditor) {
        name = ((ArrayFieldEditor) content).getNameText();
        type = ((ArrayFieldEditor) content).getSelectedType();
      } else {
        name = ((NestedObjectEditor) content).getNameText();
        mode = ((NestedObjectEditor) content).getSelectedMode();
      }
      super.okPressed();
    }
  }

  /**
   * A list of the columns to pick one from; double-click picks and closes.
   */
  private static final class ColumnChooser extends Dialog {

    private final List<ChildEntry> columns;
    private org.eclipse.swt.widgets.List list;
    /**
     * Null when OK is pressed with nothing selected.
     */
    ChildEntry chosen;

    ColumnChooser(Shell shell, List<ChildEntry> columns) {
      super(shell);
      this.columns = columns;
    }

    @Override
    protected void configureShell(Shell shell) {
      super.configureShell(shell);
      shell.setText("Select column");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
      Composite area = (Composite) super.createDialogArea(parent);
      list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
      list.setLayoutData(GridDataBuilder.create().grab(true, true).hint(300, 300).build());
      columns.forEach(c -> list.add(c.toString()));
      // A double-click or Enter on an entry works like OK, picking the entry and closing the
      // dialog.
      list.addListener(SWT.DefaultSelection, e -> okPressed());
      return area;
    }

    @Override
    protected void okPressed() {
      int index = list.getSelectionIndex();
      // The list entries were added in the order of columns, so the selection index maps straight
      // to the column.
      chosen = index < 0 ? null : columns.get(index);
      super.okPressed();
    }
  }
}
