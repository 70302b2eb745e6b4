/*
 * Node for grammar rule 25, whose alternatives can repeat several parts. Besides single-child
 * getters that return the first match or null, it offers list and indexed getters for type-4 and
 * type-5 tokens, expression lists, ElementContext children and type-6 tokens. List getters return
 * every match in source order.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FunctionCallContext extends ParserRuleContext {
	public TerminalNode getStartToken() {
		return getToken(93, 0);
	}

	public CallArgsContext getArgs() {
		return (CallArgsContext)getRuleContext(CallArgsContext.class,0);
	}

	public TerminalNode getNameToken() {
		return getToken(90, 0);
	}

	public TerminalNode getBodyOpenToken() {
		return getToken(124, 0);
	}

	public TerminalNode getOpenToken() {
		return getToken(110, 0);
	}

	public TerminalNode getBodyCloseToken() {
		return getToken(127, 0);
	}

	public TerminalNode getThrowsToken() {
		return getToken(27, 0);
	}

	public TerminalNode getSemiToken() {
		return getToken(74, 0);
	}

	public TerminalNode getDotToken() {
		return getToken(83, 0);
	}

	public TerminalNode getKeywordToken() {
		return getToken(144, 0);
	}

	/**
	 * getTokens collects every child token of type 4 and returns an empty list, not null, when
	 * there are none, so callers can loop without a null check.
	 */
	public List<TerminalNode> getSeparatorTokens() { return getTokens(4); }

	/**
	 * The index counts only type-4 tokens: with children a, sep, b, sep, getSeparatorToken(1)
	 * returns the second separator, which is the fourth child.
	 */
	public TerminalNode getSeparatorToken(int i) {
		return getToken(4, i);
	}

	public List<ExprListContext> getExprs() {
		return getRuleContexts(ExprListContext.class);
	}

	public ExprListContext getExpr(int i) {
		return (ExprListContext)getRuleContext(ExprListContext.class,i);
	}

	public List<TerminalNode> getCloseTokens() { return getTokens(5); }

	public TerminalNode getCloseToken(int i) {
		return getToken(5, i);
	}

	public ExpressionNode getExpression() {
		return (ExpressionNode)getRuleContext(ExpressionNode.class,0);
	}

	public TerminalNode getEqualsToken() {
		return getToken(58, 0);
	}

	public ParameterNode getBody() {
		return (ParameterNode)getRuleContext(ParameterNode.class,0);
	}

	public GroupContext getGroup() {
		return (GroupContext)getRuleContext(GroupContext.class,0);
	}

	public TerminalNode getEndToken() {
		return getToken(3, 0);
	}

	/**
	 * getModifier(i) equals getModifiers().get(i) while i is in range and returns null beyond it,
	 * where the list call would throw.
	 */
	public List<ElementContext> getModifiers() {
		return getRuleContexts(ElementContext.class);
	}

	public ElementContext getModifier(int i) {
		return (ElementContext)getRuleContext(ElementContext.class,i);
	}

	public List<TerminalNode> getCommas() { return getTokens(6); }

	public TerminalNode getComma(int i) {
		return getToken(6, i);
	}

	public FunctionCallContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 25; }

	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterFunctionCall(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitFunctionCall(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A NodeVisitor gets the node through its own callback, whose result is returned as is;
		// any other visitor walks the children by default.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitQualifiedName(this);
		else return visitor.visitChildren(this);
	}
}
