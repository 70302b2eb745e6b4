/*
 * Lets the user define how one dataset joins another: the table it reads, picked from a list or
 * through an extra picker, the dataset in scope it joins to, and pairs of equal key columns. Its
 * inputs arrive in a ColumnConfig, and the choices are read back through the getters after OK.
 * Every change of table or dataset refills both column lists. While the key list is empty, that
 * change also seeds it from a matching foreign key.
 */
package t3.eldanex.gui.migration2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import convert.veltavio.QualifiedColumn;
import t3.utils.datamodel.JoinKey;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;
import t3.veltavio.connection.ForeignKey;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits how a dataset joins the datasets in scope: the table it reads, the dataset it joins to and
 * the key columns that must be equal. Keys are taken from a foreign key between the two tables
 * while none are given.
 */
class DatasetDialog extends Dialog {

  private final ColumnConfig config;
  private final List<QualifiedColumn> tables;
  private final List<Dataset> datasets;
  private final List<JoinKey> keys;
  private String title = "Dataset";

  private Combo tableCombo;
  private Combo datasetCombo;
  private Combo parentColumnCombo;
  private Combo childColumnCombo;
  private org.eclipse.swt.widgets.List keyList;

  private QualifiedColumn selectedTable;
  private Dataset dataset;

  @SuppressWarnings("unchecked")
  DatasetDialog(Shell parentShell, ColumnConfig config) {
    super(parentShell);
    this.config = config;
    // These are copies of the config's lists, so adding a table or editing keys leaves
    // config.rows, config.headers and config.cellTypes as they were; a null key list starts empty.
    this.tables = new ArrayList<>(config.rows);
    this.datasets = new ArrayList<>(config.headers);
    this.keys = config.cellTypes == null ? new ArrayList<>() : new ArrayList<>(config.cellTypes);
    this.selectedTable = config.dialect;
    this.dataset = config.sorter;
    // A preselected table missing from the offered list is put first, so fillTables finds it;
    // otherwise indexOf would give -1 and nothing would be selected.
    if (selectedTable != null && !tables.contains(selectedTable)) tables.add(0, selectedTable);
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  protected void configureShell(Shell shell) {
    super.configureShell(shell);
    shell.setText(title);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    Composite form = new Composite(area, SWT.NONE);
    form.setLayoutData(GridDataBuilder.create().grab(true, true).build());
    form.setLayout(GridLayoutBuilder.create().columns(4).build());

    new Label(form, SWT.NONE).setText("Table:");
    tableCombo = new Combo(form, SWT.READ_ONLY);
    tableCombo.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
    Button other = new Button(form, SWT.PUSH);
    other.setText("Other...");
    other.addListener(SWT.Selection, e -> pickOtherTable());

    new Label(form, SWT.NONE).setText("Join to dataset:");
    datasetCombo = new Combo(form, SWT.READ_ONLY);
    datasetCombo.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());
    datasets.forEach(d -> datasetCombo.add(d.getName()));
    // If the config's dataset is not in config.headers, indexOf gives -1 and the combo shows no
    // selection.
    if (dataset != null) datasetCombo.select(datasets.indexOf(dataset));

    new Label(form, SWT.NONE).setText("Key:");
    parentColumnCombo = new Combo(form, SWT.READ_ONLY);
    parentColumnCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    childColumnCombo = new Combo(form, SWT.READ_ONLY);
    childColumnCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    Button add = new Button(form, SWT.PUSH);
    add.setText("Add key");
    add.addListener(SWT.Selection, e -> addKey());

    // The empty label fills the first grid column, so the key list lines up under the two key
    // combos.
    new Label(form, SWT.NONE);
    keyList = new org.eclipse.swt.widgets.List(form, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
    keyList.setLayoutData(GridDataBuilder.create().grab(true, true).span(2, 1).hint(-1, 100).build());
    Button remove = new Button(form, SWT.PUSH);
    remove.setText("Remove key");
    remove.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).build());
    remove.addListener(SWT.Selection, e -> {
      // The list's index equals the position in keys, because showKeys adds one entry per key in
      // order; -1 means nothing is selected, and then nothing is removed.
      int index = keyList.getSelectionIndex();
      if (index >= 0) keys.remove(index);
      showKeys();
    });

    // The selection listeners are added only after fillTables. The final onTablesChanged fills the
    // column combos and keys for the table and dataset preselected by the config.
    fillTables();
    tableCombo.addListener(SWT.Selection, e -> {
      selectedTable = tables.get(tableCombo.getSelectionIndex());
      onTablesChanged();
    });
    datasetCombo.addListener(SWT.Selection, e -> {
      dataset = datasets.get(datasetCombo.getSelectionIndex());
      onTablesChanged();
    });
    onTablesChanged();
    return area;
  }

  private void fillTables() {
    tableCombo.removeAll();
    tables.forEach(t -> tableCombo.add(t.qualifiedName()));
    if (selectedTable != null) tableCombo.select(tables.indexOf(selectedTable));
  }

  @SuppressWarnings("unchecked")
  private void pickOtherTable() {
    // config.labeler is cast to a function that opens a table picker on this shell; a null result
    // means nothing was picked and the dialog stays unchanged.
    QualifiedColumn table = ((Function<Shell, QualifiedColumn>) config.labeler).apply(getShell());
    if (table == null) return;
    // A table that is already listed is not added again; it is only selected.
    if (!tables.contains(table)) tables.add(table);
    selectedTable = table;
    fillTables();
    onTablesChanged();
  }

  private void onTablesChanged() {
    fillColumns(parentColumnCombo, dataset);
    fillColumns(childColumnCombo, selectedTable == null ? null : toDataset(selectedTable));
    // Keys are seeded only while none exist, so keys the user entered or the config supplied are
    // never replaced when the table or dataset changes.
    if (keys.isEmpty()) keys.addAll(keysFromForeignKey());
    showKeys();
  }

  private static TableDataset toDataset(QualifiedColumn table) {
    return new TableDataset(table.getColumn(), table.getSchema(), table.getTable(), table.getColumn());
  }

  private void fillColumns(Combo combo, Dataset source) {
    combo.removeAll();
    // With no dataset or table chosen, the combo is left empty.
    if (source == null) return;
    try {
      config.formatter.childrenOf(source).forEach(combo::add);
    } catch (Exception ex) {
      Logger.warn(ex, "Cannot read the columns of {}", source.getName());
    }
  }

  /**
   * The key pairs of a foreign key between the joined dataset's table and the chosen table, in
   * either direction; none when there is no such key.
   */
  @SuppressWarnings("unchecked")
  private List<JoinKey> keysFromForeignKey() {
    // Proposing keys needs three things: the joined-to dataset must be a table, a table must be
    // chosen, and config.footers must hold foreign keys; otherwise no keys are proposed.
    if (!(dataset instanceof TableDataset) || selectedTable == null || config.footers == null) return Collections.emptyList();
    // Both sides are compared after trimmed(), as are each foreign key's ends, so the matching
    // uses the same form on each side.
    QualifiedColumn parent = ((TableDataset) dataset).getQualifiedColumn().trimmed();
    QualifiedColumn child = selectedTable.trimmed();
    for (ForeignKey fk : (List<ForeignKey>) config.footers) {
      QualifiedColumn from = fk.getSourceColumn().trimmed();
      QualifiedColumn to = fk.getTargetColumn().trimmed();
      List<JoinKey> found = new ArrayList<>();
      for (int i = 0; i < fk.getSourceColumns().size(); i++) {
        // The direction decides the pair order, since JoinKey takes the joined-to dataset's column
        // first. For example, if the chosen table references the dataset's table, source column i
        // belongs to the child and target column i to the parent, so the pair is (target i, source
        // i).
        if (from.equals(child) && to.equals(parent)) {
          found.add(new JoinKey(fk.getTargetColumns().get(i), fk.getSourceColumns().get(i)));
        } else if (from.equals(parent) && to.equals(child)) {
          found.add(new JoinKey(fk.getSourceColumns().get(i), fk.getTargetColumns().get(i)));
        }
      }
      // The first foreign key that links the two tables wins, and later ones are not examined.
      if (!found.isEmpty()) return found;
    }
    return Collections.emptyList();
  }

  private void addKey() {
    // A key is added only when both a parent column and a child column are selected.
    if (parentColumnCombo.getSelectionIndex() < 0 || childColumnCombo.getSelectionIndex() < 0) return;
    keys.add(new JoinKey(parentColumnCombo.getText(), childColumnCombo.getText()));
    showKeys();
  }

  private void showKeys() {
    keyList.removeAll();
    for (JoinKey key : keys) {
      // Each entry reads as dataset.parentColumn = childColumn, with ? in place of the name while
      // no dataset is chosen.
      keyList.add((dataset == null ? "?" : dataset.getName()) + "." + key.getParentColumn() + " = " + key.getChildColumn());
    }
  }

  /**
   * Closes only once a table and a dataset to join to are chosen.
   */
  @Override
  protected void okPressed() {
    // The keys may be empty; only the table and the joined-to dataset are required.
    if (selectedTable == null || dataset == null) {
      DialogUtils.showInfo(getShell(), title, "Please choose a table and the dataset it joins to.");
      return;
    }
    super.okPressed();
  }

  /** The table the dataset reads. */
  public QualifiedColumn getSelectedTable() {
    return selectedTable;
  }

  /** The dataset it joins to. */
  public Dataset getDataset() {
    return dataset;
  }

  /** The key pairs: a column of the joined-to dataset and one of the table. */
  public List<JoinKey> getFieldNames() {
    // This is the list the dialog edited, not a copy of it.
    return keys;
  }
}
