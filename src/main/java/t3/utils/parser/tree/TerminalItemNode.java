/*
 * Parse node with rule index 141 that notifies a NodeListener on entry and exit; without an accept
 * override, every visitor only walks its children.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for a terminal item.
 */
public class TerminalItemNode extends ParserRuleContext {
	public TerminalItemNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 141; }

	/**
	 * Entry and exit stay silent for listeners of any other type.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterTerminal(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitTerminal(this);
	}
}
