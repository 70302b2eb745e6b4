/*
 * Carries one LiteralContext, one ReturnValueContext and a token of type 156, each null when
 * absent, under rule index 57. Listeners receive enterForEach and exitForEach, and visitors
 * receive visitForEach.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class ReturnStmtContext extends ParserRuleContext {
	public LiteralContext getReturnType() {
		return getRuleContext(LiteralContext.class,0);
	}
	public ReturnValueContext getReturnValue() {
		return getRuleContext(ReturnValueContext.class,0);
	}
	public TerminalNode getReturnToken() { return getToken(156, 0); }
	public ReturnStmtContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 57; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		// The instanceof check lets any ParseTreeListener be passed to a walker; listeners of
		// other types get no callback for this node.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterForEach(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitForEach(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitForEach(this);
		else return visitor.visitChildren(this);
	}
}
