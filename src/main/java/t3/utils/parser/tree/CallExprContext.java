/*
 * Parse-tree node for one labeled alternative of the expression rule. Its accessors read the
 * callee, argument nodes and punctuation tokens from the node's direct children. The parser first
 * builds a generic ExprContext and then replaces it with this node through the copying
 * constructor. Listeners reach the node through enterRule and exitRule, and visitors through
 * accept; each of these acts specially only for the package's NodeListener and NodeVisitor types.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CallExprContext extends ExprContext {
   public ExprContext getCallee() {
      // The index counts only ExprContext children, so 0 means the first such child even when
      // tokens come before it; the result is null when there is none.
      return (ExprContext)this.getRuleContext(ExprContext.class, 0);
   }

   public TerminalNode getNewToken() {
      // Matches by token type number among direct children only, never deeper descendants, and
      // returns null when this optional token is absent, so callers must check for null.
      return this.getToken(85, 0);
   }

   public TerminalNode getOpenToken() {
      return this.getToken(4, 0);
   }

   public TerminalNode getCloseToken() {
      return this.getToken(5, 0);
   }

   public CallArgsContext getArgs() {
      return (CallArgsContext)this.getRuleContext(CallArgsContext.class, 0);
   }

   public TerminalNode getDotToken() {
      return this.getToken(104, 0);
   }

   /**
    * Each getter here searches its own child class, so index 0 in getTypeArgs, getArgList and
    * getGroup each means the first child of that class.
    */
   public ExpressionNode getTypeArgs() {
      return (ExpressionNode)this.getRuleContext(ExpressionNode.class, 0);
   }

   public ExprListContext getArgList() {
      return (ExprListContext)this.getRuleContext(ExprListContext.class, 0);
   }

   public GroupContext getGroup() {
      return (GroupContext)this.getRuleContext(GroupContext.class, 0);
   }

   public TerminalNode getSemiToken() {
      return this.getToken(3, 0);
   }

   /**
    * Takes over the parent, invoking state and start and stop tokens of the context the parser
    * built first, so this node stands in that context's place in the tree.
    */
   public CallExprContext(ExprContext ctx) {
      this.copyFrom(ctx);
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterCallExpr(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitCallExpr(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      // A plain ParseTreeVisitor skips visitCallExpr and descends into the children directly.
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitCallExpr(this) : visitor.visitChildren(this);
   }
}
