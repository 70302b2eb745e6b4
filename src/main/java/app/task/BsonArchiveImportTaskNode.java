package app.task;

import t3.utils.model.EditorModel;

/**
 * Tree node that holds a BsonArchiveImportTask and reports the fixed type "BSONArchiveImportTask".
 */
@SuppressWarnings("PMD.MissingSerialVersionUID")
class BsonArchiveImportTaskNode extends EditorModel {

  final BsonArchiveImportTask node;

  BsonArchiveImportTaskNode(final BsonArchiveImportTask node) {
    this.node = node;
  }

  @Override
  public String getType() {
    return "BSONArchiveImportTask";
  }
}
