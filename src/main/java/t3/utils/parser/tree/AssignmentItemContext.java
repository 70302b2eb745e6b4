/*
 * Holds one parsed instance of grammar rule 61 and gives typed access to its children. Each getter
 * scans the children the parser attached and returns the first child rule or token of the
 * requested kind, or null when the matched alternative lacks that part. Listeners and visitors
 * reach the node through enterRule, exitRule and accept.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AssignmentItemContext extends ParserRuleContext {
	public CallArgsContext getArgs() {
		// Every rule getter here passes index 0, so it returns only the first child of that class;
		// callers must check for null before using the result.
		return (CallArgsContext)getRuleContext(CallArgsContext.class,0);
	}

	public AliasContext getAlias() {
		return (AliasContext)getRuleContext(AliasContext.class,0);
	}

	public TerminalNode getEndToken() {
		// Token getters match on the token type number, so a child token of any other type is
		// skipped even if it sits at the same position.
		return getToken(3, 0);
	}

	public ReturnValueContext getReturnValue() {
		return (ReturnValueContext)getRuleContext(ReturnValueContext.class,0);
	}

	public TerminalNode getIdToken() {
		return getToken(87, 0);
	}

	public TerminalNode getAssignToken() {
		return getToken(42, 0);
	}

	public SymbolContext getSymbol() {
		return (SymbolContext)getRuleContext(SymbolContext.class,0);
	}

	public TerminalNode getOpToken() {
		return getToken(104, 0);
	}

	public TerminalNode getPrefixToken() {
		return getToken(35, 0);
	}

	public LabelContext getLabel() {
		return (LabelContext)getRuleContext(LabelContext.class,0);
	}

	public TerminalNode getOpenToken() {
		return getToken(4, 0);
	}

	public TerminalNode getCloseToken() {
		return getToken(5, 0);
	}

	public ExprListContext getExprList() {
		return (ExprListContext)getRuleContext(ExprListContext.class,0);
	}

	public ExpressionNode getExpression() {
		return (ExpressionNode)getRuleContext(ExpressionNode.class,0);
	}

	public AssignmentItemContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 61; }

	public void enterRule(ParseTreeListener listener) {
		// A listener that is not a NodeListener gets no callback here, though ParseTreeWalker
		// still calls its enterEveryRule before this method.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterAssignment(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitAssignment(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitDimension(this);
		else return visitor.visitChildren(this);
	}
}
