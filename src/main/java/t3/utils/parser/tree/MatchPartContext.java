/*
 * Parse node for rule index 105 with no listener or visitor overrides; only inherited behaviour
 * applies.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a match part.
 */
public class MatchPartContext extends ParserRuleContext {
	public MatchPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 105; }
}
