/*
 * Switch-statement parse node that sends a NodeVisitor to visitSwitchStmt; it adds no listener
 * hooks, so entry and exit do nothing.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a switch stmt.
 */
public class SwitchStmtContext extends ParserRuleContext {
	public SwitchStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 137; }

	/**
	 * Any other visitor walks the children instead.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitSwitchStmt(this);
		else return visitor.visitChildren(this);
	}
}
