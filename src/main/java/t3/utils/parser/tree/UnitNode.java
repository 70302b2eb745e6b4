/*
 * Parse node with rule index 151 that signals enterUnit and exitUnit on a NodeListener; with no
 * accept override, every visitor only walks its children.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for an unit.
 */
public class UnitNode extends ParserRuleContext {
	public UnitNode(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 151; }

	/**
	 * Listeners of other types get no entry or exit event.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterUnit(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitUnit(this);
	}
}
