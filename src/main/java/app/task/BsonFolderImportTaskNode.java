package app.task;

import t3.utils.model.TreeNode;

/**
 * Tree node that holds a BsonFolderImportTask and reports the fixed type "BSONFolderImportTask".
 */
@SuppressWarnings("PMD.MissingSerialVersionUID")
class BsonFolderImportTaskNode extends TreeNode {

  final BsonFolderImportTask node;

  BsonFolderImportTaskNode(final BsonFolderImportTask node) {
    this.node = node;
  }

  @Override
  public String getType() {
    return "BSONFolderImportTask";
  }
}
