/*
 * Node for rule 95 that pairs a keyword token with a ConditionNode child. NestedBlockRefContext
 * and NestedBlockStatementContext reach it through getNestedBlock. Walks over it reach the
 * Bracketed callbacks.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ConditionClauseContext extends ParserRuleContext {
    
    
    /**
     * Null when no ConditionNode child was attached, for example after a failed match.
     */
    public ConditionNode getCondition(){ return getRuleContext(ConditionNode.class,0); }
    
    
    public TerminalNode getKeywordToken(){ return getToken(153, 0); }

    
    public ConditionClauseContext(ParserRuleContext p, int i){ super(p, i); }
    
    @Override
    public int getRuleIndex(){ return 95; }

    
	/**
	 * Only NodeListener instances are notified. Other listeners pass over this node silently.
	 */
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterBracketed(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitBracketed(this);
	}

	
	/**
	 * Falls back to visitChildren for visitors that are not a NodeVisitor.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitBracketed(this);
		else return visitor.visitChildren(this);
	}
}
