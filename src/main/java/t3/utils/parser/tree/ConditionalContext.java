/*
 * Node for grammar rule 31, whose children may include a function declaration, a parameter node, a
 * modifier node and an if-expression; each getter returns the first such child or null.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ConditionalContext extends ParserRuleContext {
	public FunctionDeclContext getFunctionDecl() {
		return (FunctionDeclContext)getRuleContext(FunctionDeclContext.class,0);
	}

	public ParameterNode getParameter() {
		return (ParameterNode)getRuleContext(ParameterNode.class,0);
	}

	public ModifierNode getModifier() {
		return (ModifierNode)getRuleContext(ModifierNode.class,0);
	}

	public IfExprContext getIfExpr() {
		return (IfExprContext)getRuleContext(IfExprContext.class,0);
	}

	public ConditionalContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * toStringTree and other ANTLR utilities use this index to look up the rule's name in the
	 * parser's rule-name table.
	 */
	@Override public int getRuleIndex() { return 31; }

	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterConditional(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitConditional(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors of any other type fall back to visitChildren, which visits each child in order
		// and aggregates the results.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitPackageDecl(this);
		else return visitor.visitChildren(this);
	}
}
