/*
 * Node for rule index 52. It notifies a NodeListener on entry and exit but does not override
 * accept, so visitors reach it through the inherited visitChildren path.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for an entry.
 */
public class EntryContext extends ParserRuleContext {
	public EntryContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 52; }

	/**
	 * Only a NodeListener receives enterEntry; for any other listener, entering this node has no
	 * effect.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterEntry(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitEntry(this);
	}
}
