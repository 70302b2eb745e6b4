/*
 * Parse node for rule index 96. It reports itself to the LambdaBody callbacks of NodeListener and
 * NodeVisitor when the walker supports them.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a lambda body.
 */
public class LambdaBodyContext extends ParserRuleContext {
	/**
	 * parent and invokingState are handed to ParserRuleContext, which links the node into the
	 * tree.
	 */
	public LambdaBodyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 96; }

	/**
	 * Only a NodeListener is told the walk entered this node; for other listeners the method does
	 * nothing.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterLambdaBody(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitLambdaBody(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The cast is unchecked, and T follows the caller's visitor. Other visitors fall back to
		// visitChildren.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitLambdaBody(this);
		else return visitor.visitChildren(this);
	}
}
