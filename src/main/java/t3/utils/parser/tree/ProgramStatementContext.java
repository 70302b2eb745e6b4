/*
 * Program-statement parse node that only sets its rule index and keeps the inherited listener and
 * visitor behavior.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a program statement.
 */
public class ProgramStatementContext extends ParserRuleContext {
	public ProgramStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 123; }
}
