/*
 * Parse node for type-cast expressions that relays entry, exit and visit events to the type-cast
 * callbacks of NodeListener and NodeVisitor and ignores other listener types.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a type cast expr.
 */
public class TypeCastExprContext extends ParserRuleContext {
	public TypeCastExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * Rule index ANTLR uses for this context.
	 */
	@Override public int getRuleIndex() { return 147; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterTypeCastExpr(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitTypeCastExpr(this);
	}

	/**
	 * The unchecked cast is guarded by instanceof; any other visitor takes the visitChildren path.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitTypeCastExpr(this);
		else return visitor.visitChildren(this);
	}
}
