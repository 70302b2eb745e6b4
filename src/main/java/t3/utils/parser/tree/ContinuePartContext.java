/*
 * Parse-tree node carrying only a fixed rule index, so listeners and visitors get ANTLR's default
 * handling.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a continue part.
 */
public class ContinuePartContext extends ParserRuleContext {
	public ContinuePartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 40; }
}
