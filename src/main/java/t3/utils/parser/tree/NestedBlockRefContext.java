/*
 * Node for rule 75 whose only typed child is a ConditionClauseContext. Walks over it reach the
 * Tuple callbacks of NodeListener and NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class NestedBlockRefContext extends ParserRuleContext {
    
    
    /**
     * Returns the first ConditionClauseContext child, or null when the node has none.
     */
    public ConditionClauseContext getNestedBlock(){ return getRuleContext(ConditionClauseContext.class,0); }

    
    public NestedBlockRefContext(ParserRuleContext p, int i){ super(p, i); }
    
    @Override
    public int getRuleIndex(){ return 75; }

    
	/**
	 * Listeners other than NodeListener get no callback here.
	 */
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterTuple(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitTuple(this);
	}

	
	/**
	 * Non-NodeVisitor visitors recurse into the child through visitChildren.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitTuple(this);
		else return visitor.visitChildren(this);
	}
}
