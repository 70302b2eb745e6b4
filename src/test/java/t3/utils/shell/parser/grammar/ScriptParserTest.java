/*
 * Tests the ANTLR grammar for shell scripts by walking parse trees with a listener that records
 * the text of each root expression and each declared variable name. walk builds a ScriptParser
 * from the text, parses it and walks the tree with ParseTreeWalker. The listener's getErrors is
 * inherited from ScriptBaseListener and is read after the walk to check for syntax errors.
 * Statements may end at a newline without a semicolon, and the last test builds a parser through
 * ScriptSource to reach a statement's root expression directly.
 */
package t3.utils.shell.parser.grammar;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeWalker;
import org.junit.jupiter.api.Test;

class ScriptParserTest {

  /** Collects the commands and declared names of a script. */
  static class Collector extends ScriptBaseListener {
    final List<String> roots = new ArrayList<>();
    final List<String> variables = new ArrayList<>();

    @Override
    public void enterRoot(ScriptParser.RootContext ctx) {
      // getText joins the tokens without the spaces between them, so the expected root text has no
      // spaces.
      roots.add(ctx.expression().getText());
    }

    @Override
    public void enterVariable(ScriptParser.VariableContext ctx) {
      // Only the identifier is recorded, not the value assigned to it.
      variables.add(ctx.Identifier().getText());
    }
  }

  private static Collector walk(String script) {
    final Collector collector = new Collector();
    ParseTreeWalker.DEFAULT.walk(collector, new ScriptParser(script).parse().getTree());
    return collector;
  }

  @Test
  void commandsAndVariablesWithoutSemicolons() {
    // Four statements: a use command, a var declaration and two collection calls, one of which
    // holds a regular-expression literal. Only the last statement ends with a semicolon.
    final Collector c = walk("use test\nvar p = [{$match: {a: 1}}]\n"
        + "db.getCollection(\"c\").find({x: /ab+/i}).sort({a: -1})\ndb.c.aggregate(p);");
    assertEquals(List.of("p"), c.variables);
    // The use command gives no root entry, while each collection call gives one, in script order.
    assertEquals(List.of("db.getCollection(\"c\").find({x:/ab+/i}).sort({a:-1})", "db.c.aggregate(p)"), c.roots);
    assertTrue(c.getErrors().isEmpty());
  }

  @Test
  void syntaxErrorsAreCollected() {
    // An unclosed brace and a var with no name must each leave at least one error.
    assertTrue(walk("db.c.find({a: 1)").getErrors().size() > 0);
    assertTrue(walk("var = 3").getErrors().size() > 0);
  }

  @Test
  void sourceMakesTheParser() {
    assertEquals("db.c.count()", new ScriptSource("db.c.count()").createParser().program().statement(0).root().expression().getText());
  }
}
