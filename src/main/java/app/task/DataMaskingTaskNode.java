/*
 * Editor model that keeps a reference to a DataMaskingTask and reports its type as
 * DataMaskingTask.
 */
package app.task;

import t3.utils.model.EditorModel;

@SuppressWarnings("PMD.MissingSerialVersionUID")
class DataMaskingTaskNode extends EditorModel {

  final DataMaskingTask node;

  DataMaskingTaskNode(final DataMaskingTask node) {
    this.node = node;
  }

  @Override
  public String getType() {
    return "DataMaskingTask";
  }
}
