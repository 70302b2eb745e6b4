/*
 * Implements one labelled alternative of ExprContext, holding its operand expressions and at most
 * one reachable token of each operator type queried here. The constructor takes a generic
 * ExprContext and copies that node's parent link, invoking state and start and stop tokens, so the
 * new node covers the same input. Listener events reach the CatchClause hooks, and visitors reach
 * visitChainExpr.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class ChainExprContext extends ExprContext {
	public List<ExprContext> getExprs() {
		return getRuleContexts(ExprContext.class);
	}
	// Operands are numbered in source order, so with two ExprContext children getExpr(0) is the
	// first, getExpr(1) the second, and getExpr(2) returns null.
	public ExprContext getExpr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	public TerminalNode getPlusToken() { return getToken(8, 0); }
	public TerminalNode getMinusToken() { return getToken(13, 0); }
	public TerminalNode getStarToken() { return getToken(14, 0); }
	public TerminalNode getSlashToken() { return getToken(9, 0); }
	public TerminalNode getPercentToken() { return getToken(10, 0); }
	public TerminalNode getAndToken() { return getToken(15, 0); }
	public TerminalNode getOrToken() { return getToken(16, 0); }
	public TerminalNode getEqToken() { return getToken(17, 0); }
	public TerminalNode getNeToken() { return getToken(18, 0); }
	public ChainExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterCatchClause(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitCatchClause(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitChainExpr(this);
		else return visitor.visitChildren(this);
	}
}
