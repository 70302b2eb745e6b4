/*
 * Node for rule index 47, holding one type 81 token and one ExprContext child. When either part is
 * missing from the parse, its accessor returns null. NodeListener and NodeVisitor reach the node
 * through enterThrowStmt, exitThrowStmt and visitThrowStmt.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ThrowStmtContext extends ParserRuleContext {
   public TerminalNode getThrowToken() {
      return this.getToken(81, 0);
   }

   public ExprContext getExpr() {
      // Returns the first ExprContext child, whichever labeled alternative subclass it is, such as
      // a CallExprContext or UnaryExprContext.
      return (ExprContext)this.getRuleContext(ExprContext.class, 0);
   }

   public ThrowStmtContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      // Position in the parser's rule-name table.
      return 47;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterThrowStmt(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitThrowStmt(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitThrowStmt(this) : visitor.visitChildren(this);
   }
}
