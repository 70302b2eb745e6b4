/*
 * Token parse node that sends a NodeVisitor to visitToken and adds no listener hooks, so entry and
 * exit do nothing.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a token.
 */
public class TokenContext extends ParserRuleContext {
	public TokenContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 145; }

	/**
	 * Other visitors fall back to walking the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitToken(this);
		else return visitor.visitChildren(this);
	}
}
