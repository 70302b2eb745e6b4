/*
 * Node for a parameter list, rule index 59. Its children are VariableContext parameters and type 6
 * separator tokens, each available as a raw List or by index. A list with no parameters returns
 * empty lists and null from the indexed getters. FunctionDeclContext.getParamList returns it, and
 * visitors reach it through visitParamList.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class ParamListContext extends ParserRuleContext {
   public List getParams() {
      // Elements are VariableContext instances in source order; callers cast each element, since
      // the List is raw.
      return this.getRuleContexts(VariableContext.class);
   }

   public VariableContext getParam(int i) {
      // i counts only VariableContext children, so separators do not shift the index.
      return (VariableContext)this.getRuleContext(VariableContext.class, i);
   }

   public List getCommas() {
      return this.getTokens(6);
   }

   public TerminalNode getComma(int i) {
      return this.getToken(6, i);
   }

   public ParamListContext(ParserRuleContext parent, int invokingState) {
      super(parent, invokingState);
   }

   @Override
   public int getRuleIndex() {
      // Rule-name table position used by ANTLR's tree printing.
      return 59;
   }

   public void enterRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).enterParamList(this);
      }

   }

   public void exitRule(ParseTreeListener listener) {
      if (listener instanceof NodeListener) {
         ((NodeListener)listener).exitParamList(this);
      }

   }

   public Object accept(ParseTreeVisitor visitor) {
      return visitor instanceof NodeVisitor ? ((NodeVisitor)visitor).visitParamList(this) : visitor.visitChildren(this);
   }
}
