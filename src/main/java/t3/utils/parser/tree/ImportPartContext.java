/*
 * Parse node for rule index 82. It has no overrides beyond the rule index, so walkers use the
 * inherited defaults.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for an import part.
 */
public class ImportPartContext extends ParserRuleContext {
	public ImportPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 82; }
}
