package t3.utils.shell.parser.grammar;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ErrorNode;

/**
 * A ScriptListener that does nothing on the rules and collects the syntax errors: the parser
 * leaves each token it could not place, or that it had to make up, as an error node in the tree,
 * and the exception of each rule it could not finish on that rule's node.
 */
public class ScriptBaseListener extends ScriptParserBaseListener implements ScriptListener {
  private final List<String> errors = new ArrayList<>();

  @Override
  public void enterEveryRule(ParserRuleContext ctx) {
    if (ctx.exception != null) {
      final Token token = ctx.exception.getOffendingToken();
      errors.add("line " + token.getLine() + ":" + token.getCharPositionInLine() + " unexpected "
          + (token.getType() == Token.EOF ? "end of script" : token.getText()));
    }
  }

  @Override
  public void visitErrorNode(ErrorNode node) {
    final Token token = node.getSymbol();
    errors.add("line " + token.getLine() + ":" + token.getCharPositionInLine() + " unexpected " + node.getText());
  }

  @Override
  public List<String> getErrors() {
    return errors;
  }
}
