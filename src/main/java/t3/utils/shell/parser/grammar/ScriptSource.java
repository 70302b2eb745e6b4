package t3.utils.shell.parser.grammar;

/**
 * The text of a shell script, to be parsed.
 */
public class ScriptSource {
  private final String script;

  public ScriptSource(String script) {
    this.script = script;
  }

  /**
   * A new parser over this script; call program() on it for the tree.
   */
  public ScriptParser createParser() {
    return new ScriptParser(script);
  }
}
