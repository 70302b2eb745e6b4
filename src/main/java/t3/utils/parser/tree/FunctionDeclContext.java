/*
 * Node for the function-declaration rule, rule index 65. It gathers the parameter list, return
 * type, block, signature and several optional keyword tokens, plus repeated ExprListContext
 * children with their type 4, 5 and 6 tokens. Single-child getters return null when the child is
 * absent. List getters return empty lists. NodeListener and NodeVisitor reach the node through
 * enterFunctionDecl, exitFunctionDecl and visitFunctionDecl.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class FunctionDeclContext extends ParserRuleContext {
   public TerminalNode getFnToken() {
      return this.getToken(130, 0);
   }

   public ParamListContext getParamList() {
      return (ParamListContext)this.getRuleContext(ParamListContext.class, 0);
   }

   public TypeContext getReturnType() {
      return (TypeContext)this.getRuleContext(TypeContext.class, 0);
   }

   public ParamContext getBlock() {
      return (ParamContext)this.getRuleContext(ParamContext.class, 0);
   }

   /**
    * Looks only at direct children of class ExpressionContext; a signature nested deeper would not
    * be found here.
    */
   public ExpressionContext getSignature() {
      return (ExpressionContext)this.getRuleContext(ExpressionContext.class, 0);
   }

   public TerminalNode getPubToken() {
      return this.getToken(64, 0);
   }

   /**
    * Getters named only by a number tell just whether that token type appears among the children;
    * null means it does not.
    */
   public TerminalNode getKwToken31() {
      return this.getToken(31, 0);
   }

   public TerminalNode getKwToken144() {
      return this.getToken(144, 0);
   }

   public List getSeparators() {
      // Types 4 and 5 are the types CallExprContext reads as single open and close tokens; here
      // each can repeat, so both come back as lists.
      return this.getTokens(4);
   }

   public TerminalNode getSeparator(int i) {
      return this.getToken(4, i);
   }

   public List getExprs() {
      // Each element is a whole ExprListContext, not a single expression, so getExpr(i) returns
      // the i-th list.
      return this.getRuleContexts(ExprListContext.class);
   }

   public ExprListContext getExpr(int i) {
      return (ExprListContext)this.getRuleContext(ExprListContext.class, i);
   }

   public List getCloseTokens() {
      return this.getTokens(5);
   }

   public TerminalNode getCloseToken(int i) {
      return this.getToken(5, i);
   }

   public List getCommas() {
      return this.getTokens(6);
   }

   public TerminalNode getComma(int i) {
      return this.getToken(6, i);
   }

   /**
    * Built by the parser with the enclosing context and its invoking state number.
    */
   public FunctionDeclContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      return 65;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterFunctionDecl(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitFunctionDecl(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitFunctionDecl(this) : visitor.visitChildren(this);
   }
}
