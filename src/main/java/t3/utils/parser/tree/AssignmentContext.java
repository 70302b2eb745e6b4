/*
 * Parse-tree node for grammar rule 23. Typed getters pick its optional tokens and sub-rules out of
 * the children list. enterRule, exitRule and accept send any walk over this node to the
 * NullLiteral callbacks of NodeListener and NodeVisitor.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AssignmentContext extends ParserRuleContext {
    
    
    /**
     * Each token getter returns the first child terminal of the given type, or null when the node
     * has none, so callers must null-check.
     */
    public TerminalNode getOperatorToken(){ return getToken(65, 0); }
    
    
    public TerminalNode getColonToken(){ return getToken(145, 0); }
    
    
    /**
     * Returns the first child that is an instance of the class, with subclasses counting, or null
     * when there is none.
     */
    public ArgumentListNode getArgumentList(){ return getRuleContext(ArgumentListNode.class,0); }
    
    
    public TerminalNode getCommaToken(){ return getToken(82, 0); }
    
    
    public TerminalNode getSeparatorToken(){ return getToken(72, 0); }
    
    
    public GroupContext getBlock(){ return getRuleContext(GroupContext.class,0); }
    
    
    public TerminalNode getSemicolonToken(){ return getToken(3, 0); }

    
    public AssignmentContext(ParserRuleContext p, int i){ super(p, i); }
    
    /**
     * Fixed rule number the runtime reports for every node of this class.
     */
    @Override
    public int getRuleIndex(){ return 23; }

    
	/**
	 * A listener that is not a NodeListener gets no callback, so a plain ParseTreeListener sees
	 * nothing on entering or leaving this node.
	 */
	public void enterRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).enterNullLiteral(this);
	}

	
	public void exitRule(ParseTreeListener listener){
		if(listener instanceof NodeListener) ((NodeListener)listener).exitNullLiteral(this);
	}

	
	/**
	 * A visitor that is not a NodeVisitor still recurses, visiting each child and returning the
	 * aggregated result.
	 */
	public Object accept(ParseTreeVisitor visitor){
		if(visitor instanceof NodeVisitor) return ((NodeVisitor)visitor).visitNullLiteral(this);
		else return visitor.visitChildren(this);
	}
}
