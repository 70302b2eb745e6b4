/*
 * Node for rule 18 that combines two fixed tokens with several optional sub-rule children, each
 * read through its own typed getter. A walk over it reaches the ArrayLiteral callbacks of
 * NodeListener and NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CallStatementContext extends ParserRuleContext {
    
    
    /**
     * Open and close tokens are looked up by type, not position, so each returns null when the
     * node has no terminal of that type.
     */
    public TerminalNode getOpenToken(){ return getToken(61, 0); }
    
    
    public TerminalNode getCloseToken(){ return getToken(77, 0); }
    
    
    /**
     * Each sub-rule getter returns the first child that is an instance of the class, or null. An
     * absent optional part therefore reads as null instead of throwing.
     */
    public TypeNode getTarget(){ return getRuleContext(TypeNode.class,0); }
    
    
    public ParameterNode getParameter(){ return getRuleContext(ParameterNode.class,0); }
    
    
    public ParamContext getValue(){ return getRuleContext(ParamContext.class,0); }
    
    
    public IfExprContext getLiteral(){ return getRuleContext(IfExprContext.class,0); }
    
    
    public ModifierNode getModifier(){ return getRuleContext(ModifierNode.class,0); }

    
    /**
     * p is the parent context and i the invoking ATN state, both passed unchanged to
     * ParserRuleContext.
     */
    public CallStatementContext(ParserRuleContext p, int i){ super(p, i); }
    
    @Override
    public int getRuleIndex(){ return 18; }

    
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterArrayLiteral(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitArrayLiteral(this);
	}

	
	/**
	 * A NodeVisitor gets visitArrayLiteral with this node. Any other visitor recurses into the
	 * children through visitChildren.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitArrayLiteral(this);
		else return visitor.visitChildren(this);
	}
}
