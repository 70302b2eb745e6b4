package t3.eldanex.gui.migration2;

import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.TableDataset;

/**
 * The label of a dataset in the datasets tree.
 */
class TreeItemFormatter {

  private TreeItemFormatter() {
  }

  /**
   * The dataset's name, followed by the qualified table name when that differs; "(none)" for no
   * dataset.
   */
  static String format(Dataset source) {
    if (source == null) return "(none)";
    String text = source.getName();
    if (source instanceof TableDataset && !text.equals(((TableDataset) source).getQualifiedName())) {
      text += " (" + ((TableDataset) source).getQualifiedName() + ")";
    }
    return text;
  }
}
