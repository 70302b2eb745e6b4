/*
 * Parse-tree node with a fixed rule index whose walks go to the Separator callbacks of
 * NodeListener and NodeVisitor, so a change to those callbacks affects this node.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an argument list.
 */
public class ArgumentListNode extends ParserRuleContext {
	public ArgumentListNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * ANTLR looks up the rule name by this fixed index.
	 */
	@Override public int getRuleIndex() { return 11; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Entry calls enterSeparator, as do the exit and visit methods below with their own
		// Separator callbacks.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterSeparator(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitSeparator(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Any other visitor only visits the children and never sees this node itself.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitSeparator(this);
		else return visitor.visitChildren(this);
	}
}
