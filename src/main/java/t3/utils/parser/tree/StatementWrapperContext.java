/*
 * Node for rule 46 that wraps a single ExprContext child. Walks over it reach the ThisExpr
 * callbacks of NodeListener and NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class StatementWrapperContext extends ParserRuleContext {
    /**
     * Returns the first ExprContext child, labelled alternatives included, or null when the node
     * has none.
     */
    public ExprContext getStatement(){ return getRuleContext(ExprContext.class,0); }
    
    /**
     * parent and invokingState go unchanged to ParserRuleContext.
     */
    public StatementWrapperContext(ParserRuleContext parent, int invokingState){
        super(parent, invokingState);
    }
    
    @Override
    public int getRuleIndex(){ return 46; }

    
	/**
	 * Listeners other than NodeListener get no enter or exit callback for this node.
	 */
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterThisExpr(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitThisExpr(this);
	}

	
	/**
	 * Non-NodeVisitor visitors recurse into the wrapped expression through visitChildren.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitThisExpr(this);
		else return visitor.visitChildren(this);
	}
}
