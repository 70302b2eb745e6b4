/*
 * Parse node for rule index 63. On enter, exit and accept it calls the arguments callbacks of
 * NodeListener and NodeVisitor, so handlers for this node must live in those methods.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an expression.
 */
public class ExpressionNode extends ParserRuleContext {
	public ExpressionNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 63; }

	/**
	 * A NodeListener receives enterArguments with this node; other listeners receive nothing.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterArguments(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitArguments(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A NodeVisitor is sent to visitArguments; any other visitor gets visitChildren instead.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitArguments(this);
		else return visitor.visitChildren(this);
	}
}
