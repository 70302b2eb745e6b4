/*
 * Parse node for rule index 73. It defines no callbacks, so walks over it use the inherited
 * behaviour only.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a func part.
 */
public class FuncPartContext extends ParserRuleContext {
	public FuncPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 73; }
}
