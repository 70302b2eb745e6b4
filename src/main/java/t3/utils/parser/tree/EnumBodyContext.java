/*
 * Tree node for rule index 53. It forwards walks to the EnumBody callbacks of NodeListener and
 * NodeVisitor and leaves other walkers to the inherited ParserRuleContext defaults.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an enum body.
 */
public class EnumBodyContext extends ParserRuleContext {
	public EnumBodyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 53; }

	/**
	 * The instanceof guard means a plain ParseTreeListener sees no callback here instead of a
	 * ClassCastException.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterEnumBody(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitEnumBody(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// For a NodeVisitor, the result of visitEnumBody is returned as is; otherwise
		// visitChildren combines the results of the child nodes.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitEnumBody(this);
		else return visitor.visitChildren(this);
	}
}
