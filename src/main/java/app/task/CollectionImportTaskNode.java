/*
 * Editor model that keeps a reference to a CollectionImportTask and reports its type as
 * CollectionImportTask.
 */
package app.task;

import t3.utils.model.EditorModel;

@SuppressWarnings("PMD.MissingSerialVersionUID")
class CollectionImportTaskNode extends EditorModel {

  final CollectionImportTask node;

  CollectionImportTaskNode(final CollectionImportTask node) {
    this.node = node;
  }

  @Override
  public String getType() {
    return "CollectionImportTask";
  }
}
