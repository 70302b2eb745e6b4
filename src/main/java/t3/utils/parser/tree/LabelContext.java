/*
 * Parse node for rule index 92. It forwards walks to the Label callbacks when the walker is a
 * NodeListener or a NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a label.
 */
public class LabelContext extends ParserRuleContext {
	/**
	 * invokingState records the parser state that entered this rule; parent links the node under
	 * its enclosing rule.
	 */
	public LabelContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 92; }

	/**
	 * The guard stops a ClassCastException for plain listeners, which get no callback.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterLabel(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitLabel(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Other visitors descend into the children through visitChildren.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitLabel(this);
		else return visitor.visitChildren(this);
	}
}
