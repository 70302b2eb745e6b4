/*
 * Editor model that keeps a reference to a BsonFolderImportTask and reports its type as
 * BSONFolderImportTask.
 */
package app.task;

import t3.utils.model.EditorModel;

@SuppressWarnings("PMD.MissingSerialVersionUID")
class BsonFolderImportTaskNode extends EditorModel {

  final BsonFolderImportTask node;

  BsonFolderImportTaskNode(final BsonFolderImportTask node) {
    this.node = node;
  }

  @Override
  public String getType() {
    return "BSONFolderImportTask";
  }
}
