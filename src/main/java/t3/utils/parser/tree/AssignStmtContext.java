/*
 * Exposes one ExprContext, one NestedBlockStatementContext and single tokens of types 47, 36 and
 * 62, each null when absent, under rule index 55. Walker events go to the Resource hooks, while
 * NodeVisitor instances receive visitAssignStmt.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class AssignStmtContext extends ParserRuleContext {
	public ExprContext getExpr() {
		return getRuleContext(ExprContext.class,0);
	}
	public TerminalNode getAssignToken() { return getToken(47, 0); }
	public NestedBlockStatementContext getTarget() {
		return getRuleContext(NestedBlockStatementContext.class,0);
	}
	public TerminalNode getSemiToken() { return getToken(36, 0); }
	public TerminalNode getVarToken() { return getToken(62, 0); }
	public AssignStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 55; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterResource(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitResource(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A visitor that is not a NodeVisitor falls back to visitChildren, which visits each child
		// in turn and merges the results through the visitor's aggregateResult.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitAssignStmt(this);
		else return visitor.visitChildren(this);
	}
}
