/*
 * Wildcard parse node that forwards walk events to enterWildcard, exitWildcard and visitWildcard
 * when the walker is a NodeListener or NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a wildcard.
 */
public class WildcardContext extends ParserRuleContext {
	/**
	 * Parent and invoking state go straight to ParserRuleContext.
	 */
	public WildcardContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 157; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterWildcard(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitWildcard(this);
	}

	/**
	 * Visitors that are not NodeVisitor fall back to visitChildren.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitWildcard(this);
		else return visitor.visitChildren(this);
	}
}
