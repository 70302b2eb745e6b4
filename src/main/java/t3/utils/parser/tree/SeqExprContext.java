/*
 * Defines a labelled ExprContext alternative holding a list of sub-expressions and the first
 * tokens of types 12 and 110, and it dispatches to the SeqExpr hooks of NodeListener and
 * NodeVisitor.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class SeqExprContext extends ExprContext {
	public List<ExprContext> getExprs() {
		return getRuleContexts(ExprContext.class);
	}
	public ExprContext getExpr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	public TerminalNode getCommaToken() { return getToken(12, 0); }
	public TerminalNode getParenToken() { return getToken(110, 0); }
	// Copies the parent link, invoking state and start and stop tokens from ctx, so the new node
	// spans the same input and reports the same parent.
	public SeqExprContext(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterSeqExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitSeqExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitSeqExpr(this);
		else return visitor.visitChildren(this);
	}
}
