/*
 * Postfix-expression parse node that forwards entry and exit to enterPostfixExpr and
 * exitPostfixExpr on a NodeListener, and visits to visitPostfixExpr on a NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a postfix expr.
 */
public class PostfixExprContext extends ParserRuleContext {
	public PostfixExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * Rule index ANTLR uses for this context type.
	 */
	@Override public int getRuleIndex() { return 121; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterPostfixExpr(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitPostfixExpr(this);
	}

	/**
	 * The unchecked cast is guarded by instanceof; other visitors fall back to visitChildren.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitPostfixExpr(this);
		else return visitor.visitChildren(this);
	}
}
