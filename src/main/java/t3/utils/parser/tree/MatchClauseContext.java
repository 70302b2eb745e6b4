/*
 * Node for grammar rule 34 that holds a type-77 token together with repeated AssignmentItemContext
 * and EntryContext children and type-6 tokens, which the getters expose as lists or by index.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class MatchClauseContext extends ParserRuleContext {
	public TerminalNode getMatchToken() {
		return getToken(77, 0);
	}

	/**
	 * Assignment items and entries are counted separately, so getAssignment(1) is the second
	 * assignment item even when entries lie between the two.
	 */
	public List<AssignmentItemContext> getAssignments() {
		return getRuleContexts(AssignmentItemContext.class);
	}

	public AssignmentItemContext getAssignment(int i) {
		return (AssignmentItemContext)getRuleContext(AssignmentItemContext.class,i);
	}

	public List<EntryContext> getEntries() {
		return getRuleContexts(EntryContext.class);
	}

	public EntryContext getEntry(int i) {
		return (EntryContext)getRuleContext(EntryContext.class,i);
	}

	public List<TerminalNode> getCommas() { return getTokens(6); }

	public TerminalNode getComma(int i) {
		return getToken(6, i);
	}

	public MatchClauseContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override public int getRuleIndex() { return 34; }

	public void enterRule(ParseTreeListener listener) {
		// ParseTreeWalker calls this before walking the children, so a listener sees
		// enterMatchClause before the enterAssignment call of any assignment item inside.
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterMatchClause(this);
	}

	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitMatchClause(this);
	}

	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitType(this);
		else return visitor.visitChildren(this);
	}
}
