/*
 * Parse-tree node carrying only a fixed rule index, so walks and visits use ANTLR's defaults.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a break part.
 */
public class BreakPartContext extends ParserRuleContext {
	public BreakPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 24; }
}
