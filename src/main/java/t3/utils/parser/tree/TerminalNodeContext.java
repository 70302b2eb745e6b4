/*
 * Parse node with rule index 142 that dispatches a NodeVisitor to a dedicated visit callback; it
 * adds no listener hooks, so entry and exit do nothing.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Parse node for a terminal node.
 */
public class TerminalNodeContext extends ParserRuleContext {
	public TerminalNodeContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 142; }

	/**
	 * Any other visitor gets visitChildren(this).
	 */
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitTerminal(this);
		else return visitor.visitChildren(this);
	}
}
