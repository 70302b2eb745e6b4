package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Parse node for a block stmt part.
 */
public class BlockStmtPartContext extends ParserRuleContext {
	public BlockStmtPartContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 19; }
}
