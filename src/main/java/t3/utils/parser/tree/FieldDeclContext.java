/*
 * Parse node for rule index 66. It dispatches enter, exit and accept to the FieldDecl callbacks of
 * NodeListener and NodeVisitor and otherwise acts as a plain context.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a field decl.
 */
public class FieldDeclContext extends ParserRuleContext {
	/**
	 * The parent and invokingState values come from the parser and are stored by
	 * ParserRuleContext.
	 */
	public FieldDeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 66; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterFieldDecl(this);
	}

	/**
	 * Runs after all children have been walked; listeners other than NodeListener are skipped.
	 */
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitFieldDecl(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// If the visitor is not a NodeVisitor, visitChildren builds the result from the children.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitFieldDecl(this);
		else return visitor.visitChildren(this);
	}
}
