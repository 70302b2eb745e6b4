/*
 * Parse-tree node carrying only a fixed rule index, so walks and visits use ANTLR's defaults.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a debug part.
 */
public class DebugPartContext extends ParserRuleContext {
	public DebugPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 41; }
}
