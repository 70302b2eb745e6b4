/*
 * Parse node for rule index 108. It calls the MethodDecl enter and exit callbacks of a
 * NodeListener, and since it has no accept override, visitors go through the inherited
 * visitChildren.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for a method decl.
 */
public class MethodDeclNode extends ParserRuleContext {
	public MethodDeclNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 108; }

	/**
	 * Only a NodeListener receives enterMethodDecl with this node; other listeners get no call.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterMethodDecl(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitMethodDecl(this);
	}
}
