package t3.eldanex.gui.shell;

/**
 * The actions of an IntelliShell editor that its toolbar items run (see {@link ScriptEditor#getActions()}).
 */
class ScriptActions {
  private final Runnable execute;

  ScriptActions(Runnable execute) {
    this.execute = execute;
  }

  /** Runs the editor's script. */
  Runnable getExecute() {
    return execute;
  }
}
