/*
 * Parse-tree node with a fixed rule index that dispatches only listener walks, to enterAssignment
 * and exitAssignment.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for an assignment expr.
 */
public class AssignmentExprContext extends ParserRuleContext {
	public AssignmentExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * ANTLR looks up the rule name by this fixed index.
	 */
	@Override public int getRuleIndex() { return 15; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		// accept is not overridden, so any visitor, NodeVisitor included, only visits the children
		// through the inherited default.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterAssignment(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitAssignment(this);
	}
}
