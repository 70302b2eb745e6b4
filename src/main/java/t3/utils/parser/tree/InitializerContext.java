/*
 * Parse node for rule index 88. It hands itself to the Initializer callbacks of NodeListener and
 * NodeVisitor when the walker implements them, and otherwise keeps the default behaviour.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an initializer.
 */
public class InitializerContext extends ParserRuleContext {
	/**
	 * parent and invokingState come from the parser and are kept by ParserRuleContext for tree
	 * links and error context.
	 */
	public InitializerContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 88; }

	/**
	 * Enter fires before the children are walked, and only a NodeListener is told about it.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterInitializer(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitInitializer(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// The generic cast is unchecked; any other visitor falls back to visitChildren and its
		// aggregation.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitInitializer(this);
		else return visitor.visitChildren(this);
	}
}
