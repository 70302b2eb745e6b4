/*
 * Parse-tree node that keeps a fixed rule index and passes walks to the assertStmt callbacks of
 * NodeListener and NodeVisitor, leaving other types to ANTLR's defaults.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an assert stmt.
 */
public class AssertStmtContext extends ParserRuleContext {
	public AssertStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * ANTLR maps this fixed index to the rule's name when it prints the tree.
	 */
	@Override public int getRuleIndex() { return 13; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Other listener types pass this node with no callback.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterAssertStmt(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitAssertStmt(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// For other visitors, the result comes from visitChildren alone.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitAssertStmt(this);
		else return visitor.visitChildren(this);
	}
}
