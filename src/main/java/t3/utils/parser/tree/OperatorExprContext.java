/*
 * Offers single lookups of tokens of types 170, 174, 164, 165, 166 and 173 and of one
 * OperandContext child and one OperatorTermContext child, under rule index 100. Each getter scans
 * the direct children and returns the first match or null. Listener events are sent to the
 * Argument hooks and visitors to visitArgument, so code handling this node must implement those
 * methods.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class OperatorExprContext extends ParserRuleContext {
	// Each token getter here passes index 0, so only the first token of its type is reachable
	// through this class.
	public TerminalNode getOpenToken() { return getToken(170, 0); }
	public TerminalNode getCloseToken() { return getToken(174, 0); }
	public TerminalNode getCommaToken() { return getToken(164, 0); }
	public TerminalNode getSemiToken() { return getToken(165, 0); }
	public TerminalNode getDotToken() { return getToken(166, 0); }
	public OperandContext getOperand() {
		return getRuleContext(OperandContext.class,0);
	}
	public OperatorTermContext getOperatorTerm() {
		return getRuleContext(OperatorTermContext.class,0);
	}
	public TerminalNode getEqualsToken() { return getToken(173, 0); }
	public OperatorExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 100; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterArgument(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitArgument(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitArgument(this);
		else return visitor.visitChildren(this);
	}
}
