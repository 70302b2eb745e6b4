/*
 * Parse node with rule index 126 that signals a NodeListener on entry and exit; it does not
 * override accept, so every visitor, a NodeVisitor included, just walks its children.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for a query condition.
 */
public class QueryCondition extends ParserRuleContext {
	public QueryCondition(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 126; }

	/**
	 * Listeners other than NodeListener get no callback here or on exit.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterBreakStmt(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitBreakStmt(this);
	}
}
