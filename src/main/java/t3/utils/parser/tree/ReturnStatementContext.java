/*
 * Node for grammar rule 84 that wraps one ConditionClauseContext child, read through getCondition,
 * which yields null when the parse produced no such child.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ReturnStatementContext extends ParserRuleContext {
	public ConditionClauseContext getCondition() {
		return (ConditionClauseContext)getRuleContext(ConditionClauseContext.class,0);
	}

	public ReturnStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 84; }

	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterReturnStatement(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitReturnStatement(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A NodeVisitor receives the node through this callback, and its return value passes back
		// unchanged; other visitors walk the children.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitReturnStmt(this);
		else return visitor.visitChildren(this);
	}
}
