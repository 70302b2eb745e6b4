/*
 * Tree node for rule index 89. It dispatches enter, exit and accept to the InterfaceDecl callbacks
 * of NodeListener and NodeVisitor and acts as a generic context for other walkers.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an interface decl.
 */
public class InterfaceDeclContext extends ParserRuleContext {
	public InterfaceDeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * Tree printing and diagnostics look up the rule name with this index.
	 */
	@Override public int getRuleIndex() { return 89; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterInterfaceDecl(this);
	}

	/**
	 * A listener that is not a NodeListener is ignored on exit, as it is on enter.
	 */
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitInterfaceDecl(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// For other visitors, visitChildren walks the children and returns their combined result.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitInterfaceDecl(this);
		else return visitor.visitChildren(this);
	}
}
