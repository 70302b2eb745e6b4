/*
 * Node for a list of expressions, rule index 43. getExprs and getCommas return the ExprContext
 * children and the type 6 tokens, and the indexed forms pick one of each. With no expressions the
 * list is empty rather than null. CallExprContext.getArgList and FunctionDeclContext.getExprs
 * return nodes of this type, and visitors reach it through visitExprList.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ExprListContext extends ParserRuleContext {
   public List getExprs() {
      return this.getRuleContexts(ExprContext.class);
   }

   public ExprContext getExpr(int i) {
      // i counts ExprContext children only; past the last one the result is null.
      return (ExprContext)this.getRuleContext(ExprContext.class, i);
   }

   public List getCommas() {
      // Separators are held apart from the expressions, so the two lists are indexed
      // independently.
      return this.getTokens(6);
   }

   public TerminalNode getComma(int i) {
      return this.getToken(6, i);
   }

   public ExprListContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      // The parser's rule-name table lists this rule at position 43.
      return 43;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterExprList(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitExprList(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitExprList(this) : visitor.visitChildren(this);
   }
}
