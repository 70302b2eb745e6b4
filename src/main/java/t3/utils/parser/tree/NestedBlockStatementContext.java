/*
 * Node for rule 83 whose only typed child is a ConditionClauseContext, with the same getter as
 * NestedBlockRefContext. Walks over it reach the NestedBlockStatement callbacks.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class NestedBlockStatementContext extends ParserRuleContext {
    
    
    /**
     * Null when the node holds no ConditionClauseContext, so callers must check before descending.
     */
    public ConditionClauseContext getNestedBlock(){ return getRuleContext(ConditionClauseContext.class,0); }

    
    public NestedBlockStatementContext(ParserRuleContext p, int i){ super(p, i); }
    
    @Override
    public int getRuleIndex(){ return 83; }

    
	/**
	 * Only NodeListener instances receive the enter callback; others pass silently.
	 */
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterNestedBlockStatement(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitNestedBlockStatement(this);
	}

	
	/**
	 * Other visitors fall back to visitChildren, which recurses into the ConditionClauseContext
	 * child.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitNestedBlockStatement(this);
		else return visitor.visitChildren(this);
	}
}
