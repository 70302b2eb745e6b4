/*
 * ANTLR parse-tree node that reports rule index 1. When walked, it notifies a listener only if it
 * is a NodeListener, through enterSwitchStmt and exitSwitchStmt, and ignores any other listener
 * type.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * Parse node for an aggregation builder.
 */
public class AggregationBuilder extends ParserRuleContext {
	public AggregationBuilder(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * Fixed index that identifies this node's rule to the ANTLR runtime.
	 */
	@Override public int getRuleIndex() { return 1; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterSwitchStmt(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitSwitchStmt(this);
	}
}
