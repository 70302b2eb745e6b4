/*
 * Labeled alternative of the expression rule: it takes over an ExprContext whose children hold
 * operand expressions and operator tokens, and routes listener and visitor calls to its own
 * callbacks.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BinaryExprContext extends ExprContext {
	public List<ExprContext> getOperands() {
		// Operands come back in source order, so getOperand(0) is the first operand and
		// getOperand(1) the next; an index past the end yields null.
		return getRuleContexts(ExprContext.class);
	}

	public ExprContext getOperand(int i) {
		return (ExprContext)getRuleContext(ExprContext.class,i);
	}

	public TerminalNode getOperatorToken() {
		return getToken(41, 0);
	}

	public TerminalNode getSecondOpToken() {
		return getToken(34, 0);
	}

	public TerminalNode getOpToken() {
		return getToken(104, 0);
	}

	/**
	 * copyFrom takes the parent, invoking state, start and stop tokens and children from the
	 * generic ExprContext the parser built first, so this node stands in its place with the same
	 * extent.
	 */
	public BinaryExprContext(ExprContext ctx) { copyFrom(ctx); }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterBinaryExpr(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitBinaryExpr(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitFinallyClause(this);
		else return visitor.visitChildren(this);
	}
}
