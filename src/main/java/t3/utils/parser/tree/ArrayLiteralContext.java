/*
 * Represents one parse-tree node and gives typed access to its child rule nodes and tokens, and it
 * routes listener and visitor callbacks to the FormalParam hooks of NodeListener and NodeVisitor.
 * Single getters return the first matching direct child or null. List getters return every match
 * in source order, and indexed getters pick the n-th match. A tree walker calls enterRule before
 * visiting the children and exitRule after them, while accept lets a visitor choose how to
 * descend.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class ArrayLiteralContext extends ParserRuleContext {
	public TerminalNode getLBracketToken() { return getToken(130, 0); }
	public ParamListContext getElements() {
		return getRuleContext(ParamListContext.class,0);
	}
	public TypeRefContext getType() {
		return getRuleContext(TypeRefContext.class,0);
	}
	public ParamContext getName() {
		return getRuleContext(ParamContext.class,0);
	}
	public InitializerContext getInit() {
		return getRuleContext(InitializerContext.class,0);
	}
	public TerminalNode getRBracketToken() { return getToken(64, 0); }
	public TerminalNode getColonToken() { return getToken(31, 0); }
	public TerminalNode getEllipsisToken() { return getToken(144, 0); }
	public List<TerminalNode> getCommaTokens() { return getTokens(4); }
	// The index counts only tokens of type 4, so index 1 is the second such token even when rule
	// nodes sit between them. An index past the last match yields null, while getCommaTokens
	// returns an empty list when there are none.
	public TerminalNode getCommaToken(int index) {
		return getToken(4, index);
	}
	// Several ExprListContext children can be present; they are returned in source order.
	public List<ExprListContext> getItems() { return getRuleContexts(ExprListContext.class); }
	public ExprListContext getItem(int index) {
		return getRuleContext(ExprListContext.class,index);
	}
	public List<TerminalNode> getSemiTokens() { return getTokens(5); }
	public TerminalNode getSemiToken(int index) {
		return getToken(5, index);
	}
	public List<TerminalNode> getDotTokens() { return getTokens(6); }
	public TerminalNode getDotToken(int index) {
		return getToken(6, index);
	}
	public ArrayLiteralContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 33; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterFormalParam(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitFormalParam(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitFormalParam(this);
		else return visitor.visitChildren(this);
	}
}
