/*
 * Node for rule index 80. It sends enter, exit and accept to the IfStmt callbacks whenever the
 * walker implements the project's listener or visitor interface.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an if stmt.
 */
public class IfStmtContext extends ParserRuleContext {
	public IfStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * This index ties the node to its name in the parser's rule table, which is used for printing
	 * and diagnostics.
	 */
	@Override public int getRuleIndex() { return 80; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterIfStmt(this);
	}

	/**
	 * Exit fires after the children are walked, and only for a NodeListener.
	 */
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitIfStmt(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Any other visitor visits the children instead, and their combined result is returned.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitIfStmt(this);
		else return visitor.visitChildren(this);
	}
}
