/*
 * Return-statement parse node that notifies a NodeListener on entry and exit; without an accept
 * override, every visitor only walks its children.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for a return stmt.
 */
public class ReturnStmtNode extends ParserRuleContext {
	public ReturnStmtNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 130; }

	/**
	 * A listener that is not a NodeListener gets no entry or exit event.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterReturnStmt(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitReturnStmt(this);
	}
}
