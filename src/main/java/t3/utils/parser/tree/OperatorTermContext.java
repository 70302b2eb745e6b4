/*
 * Operator-term parse node that only sets its rule index; listener and visitor calls use the
 * inherited ParserRuleContext behavior.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for an operator term.
 */
public class OperatorTermContext extends ParserRuleContext {
	public OperatorTermContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 116; }
}
