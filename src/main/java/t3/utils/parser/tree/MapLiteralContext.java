/*
 * Node for rule index 102. It hands walks to the MapLiteral callbacks of NodeListener and
 * NodeVisitor and otherwise acts as a plain rule context.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a map literal.
 */
public class MapLiteralContext extends ParserRuleContext {
	/**
	 * invokingState is the parser state that called this rule, and parent is the context it sits
	 * under.
	 */
	public MapLiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 102; }

	/**
	 * The instanceof test lets non-NodeListener listeners pass without a cast failure or a
	 * callback.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterMapLiteral(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitMapLiteral(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Non-NodeVisitor visitors get visitChildren, which combines the results of the child
		// nodes.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitMapLiteral(this);
		else return visitor.visitChildren(this);
	}
}
