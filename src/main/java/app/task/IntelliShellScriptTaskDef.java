package app.task;

import t3.utils.model.EditorModel;

/**
 * Definition of a saved IntelliShellScriptTask: holds the task's stored map under "intelliShellScriptTaskMap".
 */
@SuppressWarnings("PMD.MissingSerialVersionUID")
class IntelliShellScriptTaskDef extends EditorModel {

  @Override
  public String getType() {
    return "IntelliShellScriptTask";
  }
}
