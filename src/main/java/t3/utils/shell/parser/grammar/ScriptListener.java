package t3.utils.shell.parser.grammar;

import java.util.List;

/**
 * A listener for the tree of a shell script that also tells the syntax errors it met on the walk.
 */
public interface ScriptListener extends ScriptParserListener {

  /**
   * One message per syntax error, in the order of the script.
   */
  List<String> getErrors();
}
