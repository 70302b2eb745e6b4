/*
 * Parse node with rule index 150 that sends a NodeVisitor to visitUnit; it adds no listener hooks,
 * so entry and exit do nothing.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for an unit.
 */
public class UnitContext extends ParserRuleContext {
	public UnitContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 150; }

	/**
	 * Any other visitor gets visitChildren(this).
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitUnit(this);
		else return visitor.visitChildren(this);
	}
}
