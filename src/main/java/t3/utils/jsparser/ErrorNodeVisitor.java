package t3.utils.jsparser;

import org.antlr.v4.runtime.tree.ErrorNode;

import t3.utils.shell.parser.grammar.ScriptParserBaseListener;

/**
 * A listener for the tree of a JsParser that looks only at the error nodes: subclasses say what
 * to do with each.
 */
public abstract class ErrorNodeVisitor extends ScriptParserBaseListener {

    @Override
    public abstract void visitErrorNode(ErrorNode node);
}
