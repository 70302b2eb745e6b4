/*
 * Return-part parse node that only sets its rule index and inherits all walk behavior.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a return part.
 */
public class ReturnPartContext extends ParserRuleContext {
	public ReturnPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 129; }
}
