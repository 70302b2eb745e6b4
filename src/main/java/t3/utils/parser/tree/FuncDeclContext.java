/*
 * Gives access to tokens of types 65, 86, 82, 72 and 3 and to one FuncParamsContext and one
 * GroupContext child, under rule index 20. Walker events go to the StringLiteral hooks of
 * NodeListener and visitor calls go to visitStringLiteral. Other listeners receive nothing, and
 * other visitors descend into the children.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class FuncDeclContext extends ParserRuleContext {
	public TerminalNode getFuncToken() { return getToken(65, 0); }
	public TerminalNode getParenOpenToken() { return getToken(86, 0); }
	// Returns null when the node has no FuncParamsContext child, so callers must check the result
	// before reading parameters.
	public FuncParamsContext getParams() {
		return getRuleContext(FuncParamsContext.class,0);
	}
	public TerminalNode getParenCloseToken() { return getToken(82, 0); }
	public TerminalNode getArrowToken() { return getToken(72, 0); }
	public GroupContext getBody() {
		return getRuleContext(GroupContext.class,0);
	}
	public TerminalNode getIdToken() { return getToken(3, 0); }
	public FuncDeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 20; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterStringLiteral(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitStringLiteral(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitStringLiteral(this);
		else return visitor.visitChildren(this);
	}
}
