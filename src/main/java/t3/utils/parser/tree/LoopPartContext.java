/*
 * Parse node for rule index 99. It defines nothing beyond the index, so walks use the inherited
 * defaults.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a loop part.
 */
public class LoopPartContext extends ParserRuleContext {
	public LoopPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 99; }
}
