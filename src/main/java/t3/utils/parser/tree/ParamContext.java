/*
 * Holds one token of type 148 and one ExprContext child under rule index 42. The walker calls
 * enterBlock on a NodeListener before the children and exitBlock after them, and accept hands
 * NodeVisitor instances to visitBlock.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class ParamContext extends ParserRuleContext {
	public TerminalNode getParamToken() { return getToken(148, 0); }
	// The lookup tests children with instanceof, so any ExprContext subclass matches, such as
	// ChainExprContext or SeqExprContext.
	public ExprContext getParamType() {
		return getRuleContext(ExprContext.class,0);
	}
	public ParamContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 42; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterBlock(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitBlock(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitBlock(this);
		else return visitor.visitChildren(this);
	}
}
