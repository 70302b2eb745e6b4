/*
 * Tree node for rule index 85. It dispatches walks to the IndexExpr callbacks of NodeListener and
 * NodeVisitor, and other walkers get the default behaviour.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an index expr.
 */
public class IndexExprContext extends ParserRuleContext {
	public IndexExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * Rule-name lookups in tree dumps index the parser's rule names with this value.
	 */
	@Override public int getRuleIndex() { return 85; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterIndexExpr(this);
	}

	/**
	 * Called on leaving the node; listeners that are not a NodeListener are skipped without error.
	 */
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitIndexExpr(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The cast is unchecked. A non-NodeVisitor visitor gets visitChildren.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitIndexExpr(this);
		else return visitor.visitChildren(this);
	}
}
