/*
 * Node for rule index 49. It sends listener and visitor traffic to the DoStmt callbacks when the
 * walker is a NodeListener or a NodeVisitor, and otherwise does nothing special.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a do stmt.
 */
public class DoStmtContext extends ParserRuleContext {
	/**
	 * parent links the node into the tree, and invokingState records the parser state that entered
	 * this rule.
	 */
	public DoStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 49; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterDoStmt(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitDoStmt(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The cast is unchecked, and T comes from the caller's visitor type. Other visitors get
		// visitChildren, so their result is built from this node's children alone.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitDoStmt(this);
		else return visitor.visitChildren(this);
	}
}
