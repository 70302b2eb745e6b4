/*
 * Exposes many possible child parts and tokens of types 73, 116 and 113, under rule index 4. Each
 * getter searches the direct children for the first instance of one class and returns null if none
 * exists, so the getters can be tested in turn to see which parts are present. The return type,
 * not the getter name, says which child class is searched. Walker events go to the ForStmt hooks,
 * and visitor calls go to visitForStmt.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class StatementContext2 extends ParserRuleContext {
	public IfPartContext getIfPart() {
		return getRuleContext(IfPartContext.class,0);
	}
	// Only StatementContext or its subclasses match here; a nested StatementContext2 does not,
	// since that class extends ParserRuleContext directly.
	public StatementContext getWhilePart() {
		return getRuleContext(StatementContext.class,0);
	}
	public ReturnStatementContext getForPart() {
		return getRuleContext(ReturnStatementContext.class,0);
	}
	public ReturnPartContext getReturnPart() {
		return getRuleContext(ReturnPartContext.class,0);
	}
	public TypeDeclContext getBlockPart() {
		return getRuleContext(TypeDeclContext.class,0);
	}
	public SwitchPartContext getSwitchPart() {
		return getRuleContext(SwitchPartContext.class,0);
	}
	public TryPartContext getTryPart() {
		return getRuleContext(TryPartContext.class,0);
	}
	public ThrowPartContext getThrowPart() {
		return getRuleContext(ThrowPartContext.class,0);
	}
	public BreakPartContext getBreakPart() {
		return getRuleContext(BreakPartContext.class,0);
	}
	public ContinuePartContext getContinuePart() {
		return getRuleContext(ContinuePartContext.class,0);
	}
	public LabelPartContext getLabelPart() {
		return getRuleContext(LabelPartContext.class,0);
	}
	public DeclContext getDeclPart() {
		return getRuleContext(DeclContext.class,0);
	}
	public CallStatementContext getAssignPart() {
		return getRuleContext(CallStatementContext.class,0);
	}
	public CallPartContext getCallPart() {
		return getRuleContext(CallPartContext.class,0);
	}
	public FuncDeclContext getPrintPart() {
		return getRuleContext(FuncDeclContext.class,0);
	}
	public ImportPartContext getImportPart() {
		return getRuleContext(ImportPartContext.class,0);
	}
	public BoolLiteralContext getExportPart() {
		return getRuleContext(BoolLiteralContext.class,0);
	}
	public AssignmentContext getClassPart() {
		return getRuleContext(AssignmentContext.class,0);
	}
	public FuncPartContext getFuncPart() {
		return getRuleContext(FuncPartContext.class,0);
	}
	public EmptyPartContext getEmptyPart() {
		return getRuleContext(EmptyPartContext.class,0);
	}
	public LoopPartContext getLoopPart() {
		return getRuleContext(LoopPartContext.class,0);
	}
	public BlockStmtPartContext getBlockStmtPart() {
		return getRuleContext(BlockStmtPartContext.class,0);
	}
	public ExprStmtPartContext getExprStmtPart() {
		return getRuleContext(ExprStmtPartContext.class,0);
	}
	public AltPartContext getAltPart() {
		return getRuleContext(AltPartContext.class,0);
	}
	public MatchPartContext getMatchPart() {
		return getRuleContext(MatchPartContext.class,0);
	}
	public CatchPartContext getCatchPart() {
		return getRuleContext(CatchPartContext.class,0);
	}
	// ExpressionNode is matched with instanceof, so any subclass of it among the direct children
	// is returned.
	public ExpressionNode getFinallyPart() {
		return getRuleContext(ExpressionNode.class,0);
	}
	public ClassDeclContext getYieldPart() {
		return getRuleContext(ClassDeclContext.class,0);
	}
	public MethodDeclContext getAwaitPart() {
		return getRuleContext(MethodDeclContext.class,0);
	}
	public DebugPartContext getDebugPart() {
		return getRuleContext(DebugPartContext.class,0);
	}
	// These token lookups are independent of the rule-part getters, and each returns the first
	// direct child token of its type or null.
	public TerminalNode getSemiToken() { return getToken(73, 0); }
	public TerminalNode getEndToken() { return getToken(116, 0); }
	public TerminalNode getBeginToken() { return getToken(113, 0); }
	public StatementContext2(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	// The rule index must agree with the parser's numbering so that rule names and error reports
	// resolve to this node's rule.
	@Override public int getRuleIndex() { return 4; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterForStmt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitForStmt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitForStmt(this);
		else return visitor.visitChildren(this);
	}
}
