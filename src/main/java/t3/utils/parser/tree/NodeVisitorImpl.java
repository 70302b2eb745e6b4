/*
 * Base NodeVisitor for this tree. Each node class's accept calls one typed method here, and every
 * method passes the node to AbstractParseTreeVisitor.visitChildren. That call runs accept(this) on
 * each child, so control walks the whole tree back through these methods. A subclass overrides
 * only the methods for the nodes it cares about. Every method returns visitChildren's result,
 * which is also what accept returns for a visitor that is not a NodeVisitor, so an unmodified
 * instance gives the same result as that fallback.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

// Default visitor: every node simply visits its children.
public class NodeVisitorImpl extends AbstractParseTreeVisitor implements NodeVisitor{
	/**
	 * visitChildren visits the children in order while shouldVisitNextChild returns true, which by
	 * default is for every child. The default aggregateResult keeps the last child's value, so a
	 * node with no children gives defaultResult(), which is null.
	 */
	@Override public Object visitAssignExpr(ProgramContext ctx){ return visitChildren(ctx); }
	@Override public Object visitInfixExpr(InfixExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitIfStmt(IfStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitWhileStmt(WhileStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitForStmt(StatementContext2 ctx){ return visitChildren(ctx); }
	@Override public Object visitSwitchStmt(SwitchStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitStatement(StatementContext ctx){ return visitChildren(ctx); }
	@Override public Object visitReturnStmt(ReturnStatementContext ctx){ return visitChildren(ctx); }
	@Override public Object visitBreakStmt(BreakStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitTypeDecl(TypeDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitContinueStmt(IfExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitTernaryExpr(TernaryExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitFieldAccess(FieldAccessContext ctx){ return visitChildren(ctx); }
	@Override public Object visitIndexExpr(IndexExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitNewExpr(NewExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitTypeCastExpr(TypeCastExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitCondition(ConditionContext ctx){ return visitChildren(ctx); }
	@Override public Object visitLambdaExpr(DeclContext ctx){ return visitChildren(ctx); }
	/**
	 * CallStatementContext.accept lands here. The parameter type, not the method name, decides
	 * which node kind a subclass handles by overriding this method.
	 */
	@Override public Object visitArrayLiteral(CallStatementContext ctx){ return visitChildren(ctx); }
	@Override public Object visitMapLiteral(MapLiteralContext ctx){ return visitChildren(ctx); }
	@Override public Object visitStringLiteral(FuncDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitNumberLiteral(NumberLiteralContext ctx){ return visitChildren(ctx); }
	@Override public Object visitBoolLiteral(BoolLiteralContext ctx){ return visitChildren(ctx); }
	/**
	 * AssignmentContext.accept lands here. An override that does not call visitChildren stops the
	 * walk below that node.
	 */
	@Override public Object visitNullLiteral(AssignmentContext ctx){ return visitChildren(ctx); }
	@Override public Object visitIdentifier(IdentifierContext ctx){ return visitChildren(ctx); }
	@Override public Object visitQualifiedName(FunctionCallContext ctx){ return visitChildren(ctx); }
	@Override public Object visitTypeRef(TypeRefContext ctx){ return visitChildren(ctx); }
	@Override public Object visitGenericArgs(GenericArgsContext ctx){ return visitChildren(ctx); }
	@Override public Object visitAnnotation(AnnotationContext ctx){ return visitChildren(ctx); }
	@Override public Object visitModifier(ModifierContext ctx){ return visitChildren(ctx); }
	@Override public Object visitImportDecl(ImportDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitPackageDecl(ConditionalContext ctx){ return visitChildren(ctx); }
	@Override public Object visitArguments(ExpressionNode ctx){ return visitChildren(ctx); }
	@Override public Object visitFormalParam(ArrayLiteralContext ctx){ return visitChildren(ctx); }
	@Override public Object visitType(MatchClauseContext ctx){ return visitChildren(ctx); }
	@Override public Object visitClassDecl(ClassDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitMethodDecl(MethodDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitFieldDecl(FieldDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitEnumDecl(TailNode ctx){ return visitChildren(ctx); }
	@Override public Object visitInterfaceDecl(InterfaceDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitAnnotationDecl(AnnotationDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitRecordDecl(RecordDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitBlock(ParamContext ctx){ return visitChildren(ctx); }
	@Override public Object visitExprList(ExprListContext ctx){ return visitChildren(ctx); }
	@Override public Object visitExpression(ExpressionContext ctx){ return visitChildren(ctx); }
	@Override public Object visitVarDecl(VarDeclContext ctx){ return visitChildren(ctx); }
	/**
	 * StatementWrapperContext.accept lands here. visitChildren then dispatches its ExprContext
	 * child to that child's own typed method.
	 */
	@Override public Object visitThisExpr(StatementWrapperContext ctx){ return visitChildren(ctx); }
	@Override public Object visitThrowStmt(ThrowStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitSuperExpr(SuperExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitUnaryExpr(UnaryExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitPostfixExpr(PostfixExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitCastExpr(CastExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitParenExpr(ParenExprContext ctx){ return visitChildren(ctx); }
	/**
	 * BinaryExpressionContext.accept lands here. Its operands are visited in tree order, so with
	 * the default aggregation the later operand's result is returned.
	 */
	@Override public Object visitArrayCreation(BinaryExpressionContext ctx){ return visitChildren(ctx); }
	@Override public Object visitArrayInit(UnaryExprContext2 ctx){ return visitChildren(ctx); }
	@Override public Object visitMethodRef(MethodRefContext ctx){ return visitChildren(ctx); }
	@Override public Object visitCaseLabel(CaseLabelContext ctx){ return visitChildren(ctx); }
	@Override public Object visitTryStmt(ValueNode ctx){ return visitChildren(ctx); }
	@Override public Object visitChainExpr(ChainExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitFinallyClause(BinaryExprContext ctx){ return visitChildren(ctx); }
	/**
	 * ParenBlockContext.accept lands here. Its token children go to the inherited visitTerminal,
	 * which returns defaultResult().
	 */
	@Override public Object visitSyncStmt(ParenBlockContext ctx){ return visitChildren(ctx); }
	@Override public Object visitDoStmt(DoStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitAssertStmt(AssertStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitLabelStmt(LabelStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitCallExpr(CallExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitPattern(PrefixedExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitSeqExpr(SeqExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitWildcard(WildcardContext ctx){ return visitChildren(ctx); }
	@Override public Object visitVarargs(VarargsContext ctx){ return visitChildren(ctx); }
	@Override public Object visitInitializer(InitializerContext ctx){ return visitChildren(ctx); }
	@Override public Object visitEnumConstant(EnumConstantContext ctx){ return visitChildren(ctx); }
	@Override public Object visitClassBody(ParameterNode ctx){ return visitChildren(ctx); }
	@Override public Object visitNameRef(TypeNode ctx){ return visitChildren(ctx); }
	@Override public Object visitAssignStmt(AssignStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitCatchBlock(ModifierNode ctx){ return visitChildren(ctx); }
	@Override public Object visitForEach(ReturnStmtContext ctx){ return visitChildren(ctx); }
	@Override public Object visitEnumBody(EnumBodyContext ctx){ return visitChildren(ctx); }
	@Override public Object visitParamList(ParamListContext ctx){ return visitChildren(ctx); }
	@Override public Object visitVariable(VariableContext ctx){ return visitChildren(ctx); }
	@Override public Object visitDimension(AssignmentItemContext ctx){ return visitChildren(ctx); }
	@Override public Object visitModifiers(ModifiersContext ctx){ return visitChildren(ctx); }
	@Override public Object visitAnnotated(AnnotatedContext ctx){ return visitChildren(ctx); }
	@Override public Object visitComment(CommentContext ctx){ return visitChildren(ctx); }
	@Override public Object visitFunctionDecl(FunctionDeclContext ctx){ return visitChildren(ctx); }
	@Override public Object visitLambdaBody(LambdaBodyContext ctx){ return visitChildren(ctx); }
	@Override public Object visitLiteral(LiteralContext ctx){ return visitChildren(ctx); }
	@Override public Object visitUnit(UnitContext ctx){ return visitChildren(ctx); }
	@Override public Object visitOperand(OperandContext ctx){ return visitChildren(ctx); }
	@Override public Object visitQualifier(TokenLiteralContext ctx){ return visitChildren(ctx); }
	/**
	 * TailStatementContext.accept lands here. Both its ExprContext and TailNode children are
	 * visited, and the later child's result wins under the default aggregation.
	 */
	@Override public Object visitKeyword(TailStatementContext ctx){ return visitChildren(ctx); }
	@Override public Object visitOperator(ConditionNode ctx){ return visitChildren(ctx); }
	@Override public Object visitValue(ValueContext ctx){ return visitChildren(ctx); }
	@Override public Object visitSequence(SequenceContext ctx){ return visitChildren(ctx); }
	/**
	 * NestedBlockRefContext.accept lands here. If kept as the default, the walk continues into its
	 * ConditionClauseContext child and so reaches visitBracketed.
	 */
	@Override public Object visitTuple(NestedBlockRefContext ctx){ return visitChildren(ctx); }
	@Override public Object visitGroup(GroupContext ctx){ return visitChildren(ctx); }
	@Override public Object visitAlias(AliasContext ctx){ return visitChildren(ctx); }
	@Override public Object visitLabel(LabelContext ctx){ return visitChildren(ctx); }
	@Override public Object visitCallArgs(CallArgsContext ctx){ return visitChildren(ctx); }
	@Override public Object visitAssignment(AssignmentClauseContext ctx){ return visitChildren(ctx); }
	@Override public Object visitLoop(LoopContext ctx){ return visitChildren(ctx); }
	@Override public Object visitElement(ElementContext ctx){ return visitChildren(ctx); }
	/**
	 * NestedBlockStatementContext.accept lands here. Like visitTuple, it leads into visitBracketed
	 * through the ConditionClauseContext child when the default is kept.
	 */
	@Override public Object visitNestedBlockStatement(NestedBlockStatementContext ctx){ return visitChildren(ctx); }
	@Override public Object visitToken(TokenContext ctx){ return visitChildren(ctx); }
	@Override public Object visitSymbol(SymbolContext ctx){ return visitChildren(ctx); }
	@Override public Object visitMarker(MarkerContext ctx){ return visitChildren(ctx); }
	@Override public Object visitSeparator(ArgumentListNode ctx){ return visitChildren(ctx); }
	/**
	 * Its parameter type differs from the library's visitTerminal(TerminalNode), so it is an
	 * overload. Leaf tokens reached by visitChildren go to the inherited visitTerminal, not to
	 * this method.
	 */
	@Override public Object visitTerminal(TerminalNodeContext ctx){ return visitChildren(ctx); }
	@Override public Object visitDecorator(DecoratorContext ctx){ return visitChildren(ctx); }
	@Override public Object visitScope(ThrowStatementContext ctx){ return visitChildren(ctx); }
	@Override public Object visitReturnValue(ReturnValueContext ctx){ return visitChildren(ctx); }
	@Override public Object visitSuffix(SuffixContext ctx){ return visitChildren(ctx); }
	@Override public Object visitPrefix(PrefixContext ctx){ return visitChildren(ctx); }
	@Override public Object visitInfix(InfixContext ctx){ return visitChildren(ctx); }
	/**
	 * ConditionClauseContext.accept lands here. An override affects the blocks reached through
	 * both nested-block node kinds.
	 */
	@Override public Object visitBracketed(ConditionClauseContext ctx){ return visitChildren(ctx); }
	@Override public Object visitSlot(SlotContext ctx){ return visitChildren(ctx); }
	@Override public Object visitChain(ChainContext ctx){ return visitChildren(ctx); }
	@Override public Object visitMember(MemberContext ctx){ return visitChildren(ctx); }
	@Override public Object visitReceiver(ReceiverContext ctx){ return visitChildren(ctx); }
	/**
	 * Receives OperatorExprContext nodes, which include the items an ItemListContext holds.
	 */
	@Override public Object visitArgument(OperatorExprContext ctx){ return visitChildren(ctx); }
	@Override public Object visitGeneric(StatementItemContext ctx){ return visitChildren(ctx); }
	@Override public Object visitWrapper(WrapperContext ctx){ return visitChildren(ctx); }
	/**
	 * ItemListContext.accept lands here. Its items and separators are visited in source order, so
	 * the result comes from the last child visited.
	 */
	@Override public Object visitHolder(ItemListContext ctx){ return visitChildren(ctx); }
}
