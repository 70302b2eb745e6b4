/*
 * Node for grammar rule 90 with one ConditionClauseContext child behind getCondition, which
 * returns null when that child is absent.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ThrowStatementContext extends ParserRuleContext {
	public ConditionClauseContext getCondition() {
		return (ConditionClauseContext)getRuleContext(ConditionClauseContext.class,0);
	}

	public ThrowStatementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 90; }

	public void enterRule(ParseTreeListener listener) {
		// Only NodeListener instances get the throw-statement callbacks; other listener types see
		// this node only through the walker's every-rule calls.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterThrowStatement(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitThrowStatement(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitScope(this);
		else return visitor.visitChildren(this);
	}
}
