/*
 * Node for the literal rule, rule index 67. It has no child rule contexts, only up to three
 * tokens, one each of types 154, 9 and 10. The text of a matched token is read from the returned
 * TerminalNode, and null marks a token type that did not appear. Dispatch goes to enterLiteral,
 * exitLiteral and visitLiteral.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class LiteralContext extends ParserRuleContext {
   public TerminalNode getLiteralToken() {
      // A caller checks each getter for null to learn which token form this literal took.
      return this.getToken(154, 0);
   }

   public TerminalNode getOpenToken() {
      return this.getToken(9, 0);
   }

   public TerminalNode getCloseToken() {
      return this.getToken(10, 0);
   }

   public LiteralContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 67;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterLiteral(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitLiteral(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitLiteral(this) : visitor.visitChildren(this);
   }
}
