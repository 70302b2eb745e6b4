/*
 * Node for rule 71 that holds an ExprContext child and a TailNode child. Walks over it reach the
 * Keyword callbacks of NodeListener and NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class TailStatementContext extends ParserRuleContext {
    
    
    /**
     * Each getter returns the first child of its class or null, so either part may be missing and
     * must be checked.
     */
    public ExprContext getStatement(){ return getRuleContext(ExprContext.class,0); }
    
    
    public TailNode getTail(){ return getRuleContext(TailNode.class,0); }

    
    public TailStatementContext(ParserRuleContext p, int i){ super(p, i); }
    
    @Override
    public int getRuleIndex(){ return 71; }

    
	/**
	 * Only NodeListener instances get callbacks; other listeners see nothing here.
	 */
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterKeyword(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitKeyword(this);
	}

	
	/**
	 * A NodeVisitor gets visitKeyword with this node. Other visitors visit both children through
	 * visitChildren.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitKeyword(this);
		else return visitor.visitChildren(this);
	}
}
