/*
 * Prefix parse node that relays walk events to the prefix callbacks of NodeListener and
 * NodeVisitor and ignores other listener types.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a prefix.
 */
public class PrefixContext extends ParserRuleContext {
	/**
	 * Parent and invoking state are kept by ParserRuleContext.
	 */
	public PrefixContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 122; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterPrefix(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitPrefix(this);
	}

	/**
	 * A visitor that is not a NodeVisitor walks the children instead.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitPrefix(this);
		else return visitor.visitChildren(this);
	}
}
