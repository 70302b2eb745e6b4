/*
 * Parse node for grammar rule index 44. It adds no listener or visitor hooks, so tree walks see
 * only inherited ParserRuleContext behaviour.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a declaration.
 */
public class DeclarationContext extends ParserRuleContext {
	public DeclarationContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 44; }
}
