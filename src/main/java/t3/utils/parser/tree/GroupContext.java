/*
 * Node for a rule, index 76, that wraps exactly one ConditionClauseContext child reachable through
 * getInner. CallExprContext and StatementContext return it from their getGroup. Walkers and
 * visitors reach it through enterGroup, exitGroup and visitGroup.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class GroupContext extends ParserRuleContext {
   /**
    * Returns null when the parse produced no ConditionClauseContext child, for example after error
    * recovery.
    */
   public ConditionClauseContext getInner() {
      return (ConditionClauseContext)this.getRuleContext(ConditionClauseContext.class, 0);
   }

   public GroupContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 76;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterGroup(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitGroup(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      // Without a NodeVisitor the wrapped clause is visited through visitChildren.
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitGroup(this) : visitor.visitChildren(this);
   }
}
