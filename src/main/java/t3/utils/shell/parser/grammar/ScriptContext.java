package t3.utils.shell.parser.grammar;

import org.antlr.v4.runtime.tree.ParseTree;

/**
 * A parsed shell script, as ScriptParser.parse() gives it: the tree to walk with a ScriptListener.
 */
public class ScriptContext {
  private final ParseTree tree;

  public ScriptContext(ParseTree tree) {
    this.tree = tree;
  }

  public ParseTree getTree() {
    return tree;
  }
}
