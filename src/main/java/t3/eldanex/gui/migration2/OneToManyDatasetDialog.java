package t3.eldanex.gui.migration2;

import org.eclipse.swt.widgets.Shell;

/**
 * The dataset dialog for a one-to-many relationship: the table whose rows make up the array, and
 * the keys that tie each row to a dataset in scope.
 */
class OneToManyDatasetDialog extends DatasetDialog {

  OneToManyDatasetDialog(Shell parentShell, ColumnConfig config) {
    super(parentShell, config);
  }
}
