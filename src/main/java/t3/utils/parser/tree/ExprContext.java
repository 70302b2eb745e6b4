package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for an expression; each kind of expression is a subclass made from it with
 * copyFrom.
 */
public class ExprContext extends ParserRuleContext {
	public ExprContext() { }

	public ExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 58; }

	public void copyFrom(ExprContext ctx) {
		super.copyFrom(ctx);
	}
}
