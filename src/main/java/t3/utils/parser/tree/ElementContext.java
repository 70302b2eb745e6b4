/*
 * Parse node for rule index 50. On enter, exit and accept it dispatches to the element callbacks
 * when the walker is a NodeListener or a NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an element.
 */
public class ElementContext extends ParserRuleContext {
	public ElementContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * Rule-name lookups such as toStringTree use this index to label the node, so it must match
	 * the parser's rule table.
	 */
	@Override public int getRuleIndex() { return 50; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterElement(this);
	}

	/**
	 * Runs when a walker leaves the node; a listener that is not a NodeListener is skipped without
	 * error.
	 */
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitElement(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// A NodeVisitor gets visitElement; any other visitor descends into the children through
		// visitChildren.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitElement(this);
		else return visitor.visitChildren(this);
	}
}
