/*
 * Parse node for rule index 93 with no hooks of its own; walks use inherited ParserRuleContext
 * behaviour.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a label part.
 */
public class LabelPartContext extends ParserRuleContext {
	public LabelPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 93; }
}
