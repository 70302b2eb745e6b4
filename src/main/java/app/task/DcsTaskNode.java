/*
 * Editor model that keeps a reference to a DataCompareSyncTask and reports its type as DCSTask.
 */
package app.task;

import t3.utils.model.EditorModel;

@SuppressWarnings("PMD.MissingSerialVersionUID")
class DcsTaskNode extends EditorModel {

  final DataCompareSyncTask node;

  DcsTaskNode(final DataCompareSyncTask node) {
    this.node = node;
  }

  @Override
  public String getType() {
    return "DCSTask";
  }
}
