/*
 * Node for the class-declaration rule, rule index 35. Its accessors cover keyword tokens, the
 * name, the body contexts and repeated modifier and expression children with their separators.
 * Each repeated part comes as a raw List plus an indexed getter. Both read the same children, so
 * getExpr(i) is element i of getExprs(). Walkers reach the node through enterClassDecl and
 * exitClassDecl, and visitors through visitClassDecl.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ClassDeclContext extends ParserRuleContext {
   public TerminalNode getClassToken() {
      return this.getToken(141, 0);
   }

   public TypeNode getName() {
      return (TypeNode)this.getRuleContext(TypeNode.class, 0);
   }

   public TerminalNode getExtendsToken() {
      return this.getToken(131, 0);
   }

   public List getModifiers() {
      // Returns an empty list, not null, when no ElementContext child exists; the raw List holds
      // ElementContext objects in source order.
      return this.getRuleContexts(ElementContext.class);
   }

   public ElementContext getModifier(int i) {
      return (ElementContext)this.getRuleContext(ElementContext.class, i);
   }

   public List getCommaTokens() {
      // Type 7 and type 6 separators come back in two separate lists, getCommaTokens and
      // getCommas, so a count of separators must pick the right type.
      return this.getTokens(7);
   }

   public TerminalNode getCommaToken(int i) {
      return this.getToken(7, i);
   }

   public List getExprs() {
      return this.getRuleContexts(ExprContext.class);
   }

   public ExprContext getExpr(int i) {
      // An out-of-range i yields null rather than an exception.
      return (ExprContext)this.getRuleContext(ExprContext.class, i);
   }

   public ParameterNode getBody() {
      return (ParameterNode)this.getRuleContext(ParameterNode.class, 0);
   }

   public TerminalNode getOpenToken() {
      return this.getToken(110, 0);
   }

   public TerminalNode getCloseToken() {
      return this.getToken(127, 0);
   }

   public TerminalNode getImplementsToken() {
      return this.getToken(27, 0);
   }

   public TerminalNode getBraceToken() {
      return this.getToken(124, 0);
   }

   public TerminalNode getSemiToken() {
      return this.getToken(74, 0);
   }

   public TerminalNode getDotToken() {
      return this.getToken(83, 0);
   }

   public List getCommas() {
      return this.getTokens(6);
   }

   public TerminalNode getComma(int i) {
      return this.getToken(6, i);
   }

   public ParamContext getBlock() {
      return (ParamContext)this.getRuleContext(ParamContext.class, 0);
   }

   /**
    * parent is the enclosing context, and invokingState is the parser state number from which this
    * rule was entered.
    */
   public ClassDeclContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      // Must equal this rule's position in the parser's rule-name table, which ANTLR utilities
      // such as toStringTree use to label the node.
      return 35;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterClassDecl(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitClassDecl(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitClassDecl(this) : visitor.visitChildren(this);
   }
}
