/*
 * Varargs parse node that routes entry, exit and visit events to enterVarargs, exitVarargs and
 * visitVarargs on NodeListener and NodeVisitor walkers.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a varargs.
 */
public class VarargsContext extends ParserRuleContext {
	/**
	 * Parent and invoking state are handed unchanged to ParserRuleContext.
	 */
	public VarargsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 154; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterVarargs(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitVarargs(this);
	}

	/**
	 * Visitors of any other type walk the children instead.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitVarargs(this);
		else return visitor.visitChildren(this);
	}
}
