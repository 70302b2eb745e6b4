/*
 * Parse-tree node for one grammar rule that keeps a fixed rule index and passes tree walks to the
 * alias callbacks when the listener or visitor is one of the project's own types.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an alias.
 */
public class AliasContext extends ParserRuleContext {
	public AliasContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * ANTLR looks up the rule name by this fixed index, for instance in toStringTree.
	 */
	@Override public int getRuleIndex() { return 2; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Any other listener type gets no callback on entry.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterAlias(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitAlias(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Any other visitor only visits the children, so it never sees this node itself.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitAlias(this);
		else return visitor.visitChildren(this);
	}
}
