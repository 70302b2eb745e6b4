/*
 * Defines a labelled ExprContext alternative with any number of ExprContext operands and the first
 * tokens of types 99, 79, 120, 101, 104 and 69. It is built from a generic ExprContext through
 * copyFrom, and it sends listener events to the ArrayInit hooks and NodeVisitor calls to
 * visitArrayInit.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class UnaryExprContext2 extends ExprContext {
	public List<ExprContext> getExprs() {
		return getRuleContexts(ExprContext.class);
	}
	public ExprContext getExpr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	// Each of these six getters returns null when its token type is absent among the direct
	// children, so checking which are non-null tells which of these token types this node holds.
	public TerminalNode getNotToken() { return getToken(99, 0); }
	public TerminalNode getMinusToken() { return getToken(79, 0); }
	public TerminalNode getTildeToken() { return getToken(120, 0); }
	public TerminalNode getPlusPlusToken() { return getToken(101, 0); }
	public TerminalNode getMinusMinusToken() { return getToken(104, 0); }
	public TerminalNode getBangToken() { return getToken(69, 0); }
	public UnaryExprContext2(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterArrayInit(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitArrayInit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitArrayInit(this);
		else return visitor.visitChildren(this);
	}
}
