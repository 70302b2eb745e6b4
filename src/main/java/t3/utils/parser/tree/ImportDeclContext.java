/*
 * Parse node for rule index 81. It reports itself to the ImportDecl callbacks of NodeListener and
 * NodeVisitor and otherwise keeps the inherited ParserRuleContext behaviour.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an import decl.
 */
public class ImportDeclContext extends ParserRuleContext {
	/**
	 * parent and invokingState are passed straight to ParserRuleContext, which places the node in
	 * the tree.
	 */
	public ImportDeclContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 81; }

	/**
	 * The instanceof guard lets plain ParseTreeListeners walk past this node without a cast error.
	 */
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterImportDecl(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitImportDecl(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		// Returns visitImportDecl's result for a NodeVisitor; other visitors get the aggregated
		// results of the children.
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitImportDecl(this);
		else return visitor.visitChildren(this);
	}
}
