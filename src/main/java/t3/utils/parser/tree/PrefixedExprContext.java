/*
 * Labeled alternative of the expression rule whose one reachable child is a UnitNode; it takes
 * over an ExprContext built by the parser and routes listener and visitor calls to its own
 * callbacks.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class PrefixedExprContext extends ExprContext {
	public UnitNode getUnit() {
		return (UnitNode)getRuleContext(UnitNode.class,0);
	}

	/**
	 * copyFrom moves the generic context's children and token range onto this node, so the tree
	 * keeps a single node for the alternative.
	 */
	public PrefixedExprContext(ExprContext ctx) { copyFrom(ctx); }
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterPrefixedExpr(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitPrefixedExpr(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitPattern(this);
		else return visitor.visitChildren(this);
	}
}
