/*
 * Node for rule index 87. It routes walks to the InfixExpr callbacks of NodeListener and
 * NodeVisitor, and plain walkers treat it as a generic rule context.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an infix expr.
 */
public class InfixExprContext extends ParserRuleContext {
	public InfixExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * This index names the node in the parser's rule table, so it must not drift from the parser.
	 */
	@Override public int getRuleIndex() { return 87; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterInfixExpr(this);
	}

	/**
	 * Runs after the children have been walked; a listener that is not a NodeListener receives no
	 * call.
	 */
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitInfixExpr(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// When the visitor is not a NodeVisitor, the result comes from visitChildren over the
		// child nodes.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitInfixExpr(this);
		else return visitor.visitChildren(this);
	}
}
