/*
 * Node for grammar rule 101 holding an operator-expression child, a member child or both; each
 * getter returns the first such child or null.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class StatementItemContext extends ParserRuleContext {
	public OperatorExprContext getOperatorExpr() {
		return (OperatorExprContext)getRuleContext(OperatorExprContext.class,0);
	}

	public MemberContext getMember() {
		return (MemberContext)getRuleContext(MemberContext.class,0);
	}

	public StatementItemContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 101; }

	public void enterRule(ParseTreeListener listener) {
		// This calls the enterStatement overload that takes StatementItemContext, chosen at
		// compile time from the type of this, so a listener's StatementContext overload is not
		// invoked for these nodes.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterStatement(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitStatement(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitGeneric(this);
		else return visitor.visitChildren(this);
	}
}
