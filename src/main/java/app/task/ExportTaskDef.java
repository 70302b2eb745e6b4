package app.task;

import t3.utils.model.EditorModel;

/**
 * Definition of a saved ExportTask: holds the task's stored map under "exportTaskMap".
 */
@SuppressWarnings("PMD.MissingSerialVersionUID")
class ExportTaskDef extends EditorModel {

  @Override
  public String getType() {
    return "ExportTask";
  }
}
