/*
 * Node for grammar rule 70 whose content is a single token of type 156, returned by
 * getLiteralToken, or null if that token is missing.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TokenLiteralContext extends ParserRuleContext {
	public TerminalNode getLiteralToken() {
		return getToken(156, 0);
	}

	public TokenLiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 70; }

	public void enterRule(ParseTreeListener listener) {
		// Resolves to the enterLiteral overload that takes TokenLiteralContext, so the listener's
		// LiteralContext handler is not reached from here.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterLiteral(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitLiteral(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitQualifier(this);
		else return visitor.visitChildren(this);
	}
}
