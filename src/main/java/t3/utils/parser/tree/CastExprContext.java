/*
 * Parse-tree node for a cast-like alternative of the expression rule. It exposes one operand
 * child, one inner expression child and one operator token of type 104, all found among its direct
 * children. Dispatch goes to enterCastExpr, exitCastExpr and visitCastExpr only for the package's
 * own listener and visitor types.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class CastExprContext extends ExprContext {
   public OperandContext getOperand() {
      return (OperandContext)this.getRuleContext(OperandContext.class, 0);
   }

   /**
    * getOperand and getInner search different child classes, so each index 0 is counted on its
    * own; either result is null when that child is missing.
    */
   public ExprContext getInner() {
      return (ExprContext)this.getRuleContext(ExprContext.class, 0);
   }

   public TerminalNode getOpToken() {
      return this.getToken(104, 0);
   }

   /**
    * Adopts the generic ExprContext's place in the tree, as in the other labeled alternatives.
    */
   public CastExprContext(ExprContext ctx) {
      this.copyFrom(ctx);
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterCastExpr(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitCastExpr(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitCastExpr(this) : visitor.visitChildren(this);
   }
}
