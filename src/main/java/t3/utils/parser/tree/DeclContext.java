/*
 * Provides lookups of tokens of types 61 and 77 and of TypeNode, ParameterNode and ParamContext
 * children, each returning the first match or null. It sends walker events to the LambdaExpr hooks
 * and NodeVisitor calls to visitLambdaExpr.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class DeclContext extends ParserRuleContext {
	public TerminalNode getVarKeywordToken() { return getToken(61, 0); }
	public TerminalNode getEqualsToken() { return getToken(77, 0); }
	public TypeNode getDeclName() {
		return getRuleContext(TypeNode.class,0);
	}
	public ParameterNode getDeclValue() {
		return getRuleContext(ParameterNode.class,0);
	}
	public ParamContext getName() {
		return getRuleContext(ParamContext.class,0);
	}
	public DeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	// ANTLR utilities such as tree printing use the rule index to look up this node's rule name in
	// the parser's rule-name table, so it must agree with the parser's numbering.
	@Override public int getRuleIndex() { return 17; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterLambdaExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitLambdaExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitLambdaExpr(this);
		else return visitor.visitChildren(this);
	}
}
