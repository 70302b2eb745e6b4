/*
 * Parse-tree node carrying only a fixed rule index, so listeners and visitors get ANTLR's default
 * handling.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a call part.
 */
public class CallPartContext extends ParserRuleContext {
	public CallPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 28; }
}
