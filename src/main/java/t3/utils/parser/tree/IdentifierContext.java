/*
 * Parse node for rule index 78. It hands itself to the Identifier callbacks of NodeListener and
 * NodeVisitor, and other walkers see only the default context behaviour.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an identifier.
 */
public class IdentifierContext extends ParserRuleContext {
	/**
	 * invokingState is the parser state that invoked this rule; parent is the enclosing rule's
	 * context.
	 */
	public IdentifierContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 78; }

	/**
	 * A listener that does not implement NodeListener gets no callback here.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterIdentifier(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitIdentifier(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Without a NodeVisitor, the walk continues into the children by way of visitChildren.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitIdentifier(this);
		else return visitor.visitChildren(this);
	}
}
