/*
 * Parse node for new expressions that forwards walk events to enterNewExpr, exitNewExpr and
 * visitNewExpr when the walker is a NodeListener or NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a new expr.
 */
public class NewExprContext extends ParserRuleContext {
	/**
	 * Parent and invoking ATN state are handed to ParserRuleContext unchanged.
	 */
	public NewExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 113; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterNewExpr(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitNewExpr(this);
	}

	/**
	 * A visitor that is not a NodeVisitor falls back to visiting the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitNewExpr(this);
		else return visitor.visitChildren(this);
	}
}
