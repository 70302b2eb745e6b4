/*
 * Node for a rule, index 91, holding one ValueContext child and one token of type 153. Either
 * accessor returns null when that part is missing. Walkers reach the node through enterReturnValue
 * and exitReturnValue, and visitors through visitReturnValue.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ReturnValueContext extends ParserRuleContext {
   /**
    * Only a direct ValueContext child counts; null means the rule matched without one.
    */
   public ValueContext getValue() {
      return (ValueContext)this.getRuleContext(ValueContext.class, 0);
   }

   public TerminalNode getReturnToken() {
      return this.getToken(153, 0);
   }

   public ReturnValueContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      // Position in the parser's rule-name table.
      return 91;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterReturnValue(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitReturnValue(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitReturnValue(this) : visitor.visitChildren(this);
   }
}
