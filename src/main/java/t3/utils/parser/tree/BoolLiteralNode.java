/*
 * Parse-tree node with a fixed rule index that dispatches only listener walks, to enterBoolLiteral
 * and exitBoolLiteral.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for a bool literal.
 */
public class BoolLiteralNode extends ParserRuleContext {
	public BoolLiteralNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * ANTLR looks up the rule name by this fixed index.
	 */
	@Override public int getRuleIndex() { return 22; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		// accept is inherited, so every visitor, NodeVisitor included, only visits the children.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterBoolLiteral(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitBoolLiteral(this);
	}
}
