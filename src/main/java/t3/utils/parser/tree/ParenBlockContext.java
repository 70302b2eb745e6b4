/*
 * Labelled alternative of ExprContext holding an ExpressionNode between a pair of tokens, plus two
 * more optional tokens. It is built by copying an ExprContext. Walks over it reach the SyncStmt
 * callbacks.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ParenBlockContext extends ExprContext {
    
    
    /**
     * Token getters look up by type, so each returns null when the node lacks that terminal.
     */
    public TerminalNode getLeftToken(){ return getToken(4, 0); }
    
    
    /**
     * First ExpressionNode child, or null when the node has none.
     */
    public ExpressionNode getExpression(){ return getRuleContext(ExpressionNode.class,0); }
    
    
    public TerminalNode getRightToken(){ return getToken(5, 0); }
    
    
    public TerminalNode getSeparatorToken(){ return getToken(72, 0); }
    
    
    public TerminalNode getKeywordToken(){ return getToken(104, 0); }

    
	/**
	 * copyFrom takes the parent, invoking state and start/stop tokens of ctx. getRuleIndex is
	 * inherited from ExprContext.
	 */
	public ParenBlockContext(ExprContext ctx){ copyFrom(ctx); }
	
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterSyncStmt(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitSyncStmt(this);
	}

	
	/**
	 * A NodeVisitor gets visitSyncStmt with this node. Other visitors fall back to visitChildren.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitSyncStmt(this);
		else return visitor.visitChildren(this);
	}
}
