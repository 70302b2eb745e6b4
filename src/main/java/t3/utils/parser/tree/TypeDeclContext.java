/*
 * Node for rule index 9. It holds tokens of types 49, 68 and 137 and one PrefixContext child. Each
 * getter returns null when its part did not appear. Walkers reach the node through enterTypeDecl
 * and exitTypeDecl, and visitors through visitTypeDecl; any other visitor gets visitChildren.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class TypeDeclContext extends ParserRuleContext {
   public TerminalNode getNameToken() {
      // The token's text comes from the returned TerminalNode; calling getText on a null result
      // throws NullPointerException.
      return this.getToken(49, 0);
   }

   public TerminalNode getEqualsToken() {
      return this.getToken(68, 0);
   }

   public TerminalNode getSemiToken() {
      return this.getToken(137, 0);
   }

   public PrefixContext getPrefix() {
      // Only a direct PrefixContext child is returned.
      return (PrefixContext)this.getRuleContext(PrefixContext.class, 0);
   }

   public TypeDeclContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 9;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterTypeDecl(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitTypeDecl(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitTypeDecl(this) : visitor.visitChildren(this);
   }
}
