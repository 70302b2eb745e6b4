package app.task;

import t3.utils.model.EditorModel;

/**
 * Tree node that holds a JsonImportTask and reports the fixed type "JSONImportTask".
 */
@SuppressWarnings("PMD.MissingSerialVersionUID")
class JsonImportTaskNode extends EditorModel {

  final JsonImportTask node;

  JsonImportTaskNode(final JsonImportTask node) {
    this.node = node;
  }

  @Override
  public String getType() {
    return "JSONImportTask";
  }
}
