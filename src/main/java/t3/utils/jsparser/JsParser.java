package t3.utils.jsparser;

import org.antlr.v4.runtime.tree.ParseTree;

import t3.utils.shell.parser.grammar.ScriptParser;

/**
 * Parses a function's source as one JavaScript expression. Syntax errors are counted by the
 * parser and left as error nodes in the tree.
 */
public class JsParser {
    private final ScriptParser parser;
    private ParseTree tree;

    JsParser(ParserInput input) {
        this.parser = new ScriptParser(input.getText());
    }

    /**
     * The expression the source consists of, such as a FunctionExpressionContext for
     * "function (x) { return x; }"; parsed on the first call.
     */
    public ParseTree getTree() {
        if (tree == null) {
            tree = parser.functionSource().expression();
        }
        return tree;
    }

    public int getNumberOfSyntaxErrors() {
        getTree();
        return parser.getNumberOfSyntaxErrors();
    }
}
