/*
 * Type-reference parse node that forwards entry and exit to enterTypeRef and exitTypeRef on a
 * NodeListener, and visits to visitTypeRef on a NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a type ref.
 */
public class TypeRefContext extends ParserRuleContext {
	/**
	 * Parent and invoking state go unchanged to ParserRuleContext.
	 */
	public TypeRefContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 149; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterTypeRef(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitTypeRef(this);
	}

	/**
	 * A visitor that is not a NodeVisitor walks the children instead.
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitTypeRef(this);
		else return visitor.visitChildren(this);
	}
}
