/*
 * Parse node for super expressions that sends entry and exit to a NodeListener and accept calls to
 * visitSuperExpr on a NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a super expr.
 */
public class SuperExprContext extends ParserRuleContext {
	/**
	 * Parent and invoking state are handed unchanged to ParserRuleContext.
	 */
	public SuperExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 135; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterSuperExpr(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitSuperExpr(this);
	}

	/**
	 * Other visitors fall back to visitChildren, walking the children in order.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitSuperExpr(this);
		else return visitor.visitChildren(this);
	}
}
