/*
 * Node for rule index 6, made of a type 33 token, a GroupContext, an AssignmentClauseContext and a
 * type 3 token, each optional as far as these accessors go. Type 3 is also the type
 * CallExprContext reads as its semicolon. Dispatch goes to enterStatement, exitStatement and
 * visitStatement.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class StatementContext extends ParserRuleContext {
   public TerminalNode getKeywordToken() {
      return this.getToken(33, 0);
   }

   public GroupContext getGroup() {
      // Returns the same kind of wrapper node that CallExprContext.getGroup returns; null when
      // absent.
      return (GroupContext)this.getRuleContext(GroupContext.class, 0);
   }

   public AssignmentClauseContext getExpression() {
      // Searches the AssignmentClauseContext class rather than ExprContext, so an expression child
      // of another class is not returned.
      return (AssignmentClauseContext)this.getRuleContext(AssignmentClauseContext.class, 0);
   }

   public TerminalNode getSemiToken() {
      return this.getToken(3, 0);
   }

   public StatementContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 6;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterStatement(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitStatement(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitStatement(this) : visitor.visitChildren(this);
   }
}
