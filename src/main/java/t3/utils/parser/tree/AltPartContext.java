package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for an alt part.
 */
public class AltPartContext extends ParserRuleContext {
	public AltPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 3; }
}
