/*
 * Labelled alternative of ExprContext that holds operand subexpressions and operator tokens. It is
 * built by copying an existing ExprContext. Walks over it reach the ArrayCreation callbacks of
 * NodeListener and NodeVisitor.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class BinaryExpressionContext extends ExprContext {
    
    
    /**
     * Lists every ExprContext child in tree order, or an empty list when there are none.
     * getOperand(i) picks the i-th of them or null when i is out of range, so with two operands
     * index 0 is the one earlier in the source.
     */
    public List getOperands(){ return getRuleContexts(ExprContext.class); }
    
    public ExprContext getOperand(int i){ return getRuleContext(ExprContext.class,i); }
    
    
    /**
     * Every operator getter returns null when no child terminal of its type exists, so a caller
     * tells the operator apart by which getter is non-null.
     */
    public TerminalNode getPlusToken(){ return getToken(19, 0); }
    
    
    public TerminalNode getMinusToken(){ return getToken(20, 0); }
    
    
    public TerminalNode getStarToken(){ return getToken(21, 0); }
    
    
    public TerminalNode getSlashToken(){ return getToken(22, 0); }
    
    
    public TerminalNode getLessToken(){ return getToken(7, 0); }
    
    
    public TerminalNode getGreaterToken(){ return getToken(23, 0); }
    
    
    public TerminalNode getEqualToken(){ return getToken(24, 0); }
    
    
    public TerminalNode getBangToken(){ return getToken(25, 0); }

    
	/**
	 * copyFrom takes the parent, invoking state and start/stop tokens of ctx. This class does not
	 * override getRuleIndex, so it reports whatever ExprContext returns.
	 */
	public BinaryExpressionContext(ExprContext ctx){ copyFrom(ctx); }
	
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterArrayCreation(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitArrayCreation(this);
	}

	
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitArrayCreation(this);
		else return visitor.visitChildren(this);
	}
}
