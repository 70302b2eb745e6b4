/*
 * Holds any number of ExprContext children plus the first tokens of types 100, 108 and 5, under
 * rule index 10. Listener and visitor calls are sent to the ContinueStmt hooks.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class IfExprContext extends ParserRuleContext {
	public TerminalNode getIfToken() { return getToken(100, 0); }
	public List<ExprContext> getExprs() {
		return getRuleContexts(ExprContext.class);
	}
	// Expressions are counted in child order, so with three ExprContext children getExpr(2)
	// returns the last one and getExpr(3) returns null.
	public ExprContext getExpr(int i) {
		return getRuleContext(ExprContext.class,i);
	}
	public TerminalNode getElseToken() { return getToken(108, 0); }
	public TerminalNode getRParenToken() { return getToken(5, 0); }
	public IfExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 10; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterContinueStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitContinueStmt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitContinueStmt(this);
		else return visitor.visitChildren(this);
	}
}
