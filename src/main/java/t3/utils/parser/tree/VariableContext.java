/*
 * Variable parse node that forwards entry and exit to a NodeListener and accept calls to
 * visitVariable on a NodeVisitor, staying silent for other listeners.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a variable.
 */
public class VariableContext extends ParserRuleContext {
	/**
	 * Parent and invoking state are kept by ParserRuleContext.
	 */
	public VariableContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 155; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterVariable(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitVariable(this);
	}

	/**
	 * A visitor that is not a NodeVisitor walks the children.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitVariable(this);
		else return visitor.visitChildren(this);
	}
}
