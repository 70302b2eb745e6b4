/*
 * Parse node for rule index 72. It has no listener or visitor overrides and relies on
 * ParserRuleContext defaults.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a func params.
 */
public class FuncParamsContext extends ParserRuleContext {
	public FuncParamsContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 72; }
}
