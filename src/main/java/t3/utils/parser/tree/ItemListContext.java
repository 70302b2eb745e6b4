/*
 * Node for rule 103 holding a run of OperatorExprContext items interleaved with separator
 * terminals of type 6. Walks over it reach the Holder callbacks.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ItemListContext extends ParserRuleContext {
    
    
    /**
     * Items and separators share one children list, and each getter filters it by type. A node
     * with three items and two separators gives getItems().size() of 3 and getCommaTokens().size()
     * of 2, and an empty match gives empty lists.
     */
    public List getItems(){ return getRuleContexts(OperatorExprContext.class); }
    
    public OperatorExprContext getItem(int i){ return getRuleContext(OperatorExprContext.class,i); }
    
    
    public List getCommaTokens(){ return getTokens(6); }
    
    /**
     * i counts only type-6 terminals, so getCommaToken(0) is the first separator however many
     * items precede it. An index past the last separator gives null.
     */
    public TerminalNode getCommaToken(int i){ return getToken(6, i); }

    
    public ItemListContext(ParserRuleContext p, int i){ super(p, i); }
    
    @Override
    public int getRuleIndex(){ return 103; }

    
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterHolder(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitHolder(this);
	}

	
	/**
	 * A NodeVisitor gets visitHolder with this node. Other visitors fall back to visitChildren.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitHolder(this);
		else return visitor.visitChildren(this);
	}
}
