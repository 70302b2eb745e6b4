/*
 * Parse-tree node that keeps a fixed rule index and dispatches only listener walks, to enterClause
 * and exitClause.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for a clause.
 */
public class ClauseContext extends ParserRuleContext {
	public ClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * ANTLR looks up the rule name by this fixed index.
	 */
	@Override public int getRuleIndex() { return 36; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		// accept is inherited, so every visitor, NodeVisitor included, only visits the children of
		// this node.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterClause(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitClause(this);
	}
}
