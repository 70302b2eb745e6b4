/*
 * Parse node for rule index 56. It dispatches enter, exit and accept to the EnumConstant callbacks
 * whenever the walker implements NodeListener or NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an enum constant.
 */
public class EnumConstantContext extends ParserRuleContext {
	public EnumConstantContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * The parser's rule-name table is indexed by this value, so changing it would mislabel the
	 * node in tree dumps.
	 */
	@Override public int getRuleIndex() { return 56; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterEnumConstant(this);
	}

	/**
	 * Called as the walker leaves the node, after all children; listeners that are not a
	 * NodeListener are ignored.
	 */
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitEnumConstant(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A non-NodeVisitor visitor still walks this subtree by way of visitChildren.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitEnumConstant(this);
		else return visitor.visitChildren(this);
	}
}
