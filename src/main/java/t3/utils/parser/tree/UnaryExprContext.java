/*
 * Node for a unary labeled alternative of the expression rule, with one ExprContext operand and
 * four getters for operator token types 95, 104, 105 and 106. Each getter returns null when its
 * type is absent, so callers test them in turn to find the operator. Type 104 is also the type
 * that CastExprContext and CallExprContext read.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class UnaryExprContext extends ExprContext {
   public ExprContext getOperand() {
      // The operand is itself an ExprContext, so nested unary forms recurse through this getter.
      return (ExprContext)this.getRuleContext(ExprContext.class, 0);
   }

   public TerminalNode getOpToken95() {
      return this.getToken(95, 0);
   }

   public TerminalNode getOpToken105() {
      return this.getToken(105, 0);
   }

   public TerminalNode getOpToken104() {
      return this.getToken(104, 0);
   }

   public TerminalNode getOpToken106() {
      return this.getToken(106, 0);
   }

   /**
    * Replaces the generic ExprContext built by the parser, taking over its place in the tree.
    */
   public UnaryExprContext(ExprContext ctx) {
      this.copyFrom(ctx);
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterUnaryExpr(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitUnaryExpr(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitUnaryExpr(this) : visitor.visitChildren(this);
   }
}
