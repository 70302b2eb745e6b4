/*
 * Parses script source through the input and parser builders. Function source gives a
 * FunctionExpressionContext tree with no syntax errors in both loose and strict mode. Another
 * expression gives a different tree, and a broken function body counts as at least one syntax
 * error.
 */
package t3.utils.jsparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import t3.utils.shell.parser.grammar.ScriptParser.FunctionExpressionContext;

class JsParserTest {

  private static JsParser parse(String source, boolean strict) {
    return new JsParserBuilder(new JsInputBuilder(source).setStrict(strict).build()).build();
  }

  @Test
  void functionSourceParsesToAFunctionExpression() {
    for (boolean strict : new boolean[] {false, true}) {
      final JsParser parser = parse("function (x, y) { return x + y; }", strict);
      assertTrue(parser.getTree() instanceof FunctionExpressionContext);
      assertEquals(0, parser.getNumberOfSyntaxErrors());
    }
  }

  @Test
  void otherExpressionsAndBrokenFunctions() {
    assertFalse(parse("1 + 2", false).getTree() instanceof FunctionExpressionContext);
    assertTrue(parse("function () {\n var a = ;\n}", false).getNumberOfSyntaxErrors() > 0);
  }
}
