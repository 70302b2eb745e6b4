/*
 * Node for rule index 109. It dispatches walks to the MethodRef callbacks of NodeListener and
 * NodeVisitor and acts as a generic context for other walkers.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a method ref.
 */
public class MethodRefContext extends ParserRuleContext {
	public MethodRefContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * This index is how the parser's rule-name table labels the node in printed trees.
	 */
	@Override public int getRuleIndex() { return 109; }

	/**
	 * The instanceof guard gives plain listeners no callback instead of a ClassCastException.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterMethodRef(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitMethodRef(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Visitors that are not a NodeVisitor get visitChildren and its default result
		// aggregation.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitMethodRef(this);
		else return visitor.visitChildren(this);
	}
}
