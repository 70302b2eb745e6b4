/*
 * Defines a labelled ExprContext alternative exposing one token of type 155. It copies its tree
 * position from the ExprContext it is built from and sends walker and visitor calls to the TryStmt
 * hooks.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class ValueNode extends ExprContext {
	// Returns null if the node has no direct child token of type 155.
	public TerminalNode getLiteralToken() { return getToken(155, 0); }
	public ValueNode(ExprContext ctx) { copyFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterTryStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitTryStmt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitTryStmt(this);
		else return visitor.visitChildren(this);
	}
}
