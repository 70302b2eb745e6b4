/*
 * Parse node for rule index 51 with no hooks of its own, so listeners and visitors get only the
 * inherited behaviour.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for an empty part.
 */
public class EmptyPartContext extends ParserRuleContext {
	public EmptyPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 51; }
}
