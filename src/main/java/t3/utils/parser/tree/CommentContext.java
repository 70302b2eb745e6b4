/*
 * Parse-tree node with a fixed rule index that passes walks to the comment callbacks of
 * NodeListener and NodeVisitor, and otherwise uses ANTLR's defaults.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a comment.
 */
public class CommentContext extends ParserRuleContext {
	public CommentContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	/**
	 * ANTLR uses this fixed index to look up the rule's name, for instance in toStringTree.
	 */
	@Override public int getRuleIndex() { return 37; }

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Other listener types get no callback for this node.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterComment(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitComment(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Any other visitor only visits the children and never sees this node itself.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitComment(this);
		else return visitor.visitChildren(this);
	}
}
