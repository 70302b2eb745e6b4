package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for an expr stmt part.
 */
public class ExprStmtPartContext extends ParserRuleContext {
	public ExprStmtPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 60; }
}
