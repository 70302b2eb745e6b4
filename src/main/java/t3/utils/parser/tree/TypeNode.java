/*
 * Node for grammar rule 54 exposing an argument list, a group, a symbol and tokens of types 3, 87,
 * 42 and 104. Each getter returns the first match or null, so a caller checks which parts the
 * matched alternative produced.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TypeNode extends ParserRuleContext {
	public CallArgsContext getArgs() {
		return (CallArgsContext)getRuleContext(CallArgsContext.class,0);
	}

	public GroupContext getGroup() {
		return (GroupContext)getRuleContext(GroupContext.class,0);
	}

	/**
	 * Token getters look only at direct children, so a type-3 token nested inside the group or
	 * argument child is not returned here.
	 */
	public TerminalNode getEndToken() {
		return getToken(3, 0);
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

	public TypeNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 54; }

	public void enterRule(ParseTreeListener listener) {
		// Reports the node through enterParameter, the callback pair NodeListener declares for
		// TypeNode.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterParameter(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitParameter(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitNameRef(this);
		else return visitor.visitChildren(this);
	}
}
