package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Dispatch target for the contexts in this package. Each context's accept calls its own method
 * here only when the visitor implements this interface; any other visitor gets visitChildren
 * instead. Results are plain Object, so each implementation picks what a visit returns. Renaming
 * or removing a method breaks the accept that calls it.
 */
public interface NodeVisitor extends ParseTreeVisitor {
   Object visitAssignExpr(ProgramContext ctx);

   Object visitInfixExpr(InfixExprContext ctx);

   Object visitIfStmt(IfStmtContext ctx);

   Object visitWhileStmt(WhileStmtContext ctx);

   Object visitForStmt(ForStmtContext ctx);

   Object visitSwitchStmt(SwitchStmtContext ctx);

   Object visitStatement(StatementContext ctx);

   Object visitReturnStmt(ReturnStatementContext ctx);

   Object visitBreakStmt(BreakStmtContext ctx);

   Object visitTypeDecl(TypeDeclContext ctx);

   Object visitContinueStmt(IfExprContext ctx);

   Object visitTernaryExpr(TernaryExprContext ctx);

   Object visitFieldAccess(FieldAccessContext ctx);

   Object visitIndexExpr(IndexExprContext ctx);

   Object visitNewExpr(NewExprContext ctx);

   Object visitTypeCastExpr(TypeCastExprContext ctx);

   Object visitCondition(ConditionContext ctx);

   Object visitLambdaExpr(DeclContext ctx);

   Object visitArrayLiteral(CallStatementContext ctx);

   Object visitMapLiteral(MapLiteralContext ctx);

   Object visitStringLiteral(FuncDeclContext ctx);

   Object visitNumberLiteral(NumberLiteralContext ctx);

   Object visitBoolLiteral(BoolLiteralContext ctx);

   Object visitNullLiteral(AssignmentContext ctx);

   Object visitIdentifier(IdentifierContext ctx);

   Object visitQualifiedName(QualifiedNameContext ctx);

   Object visitTypeRef(TypeRefContext ctx);

   Object visitGenericArgs(GenericArgsContext ctx);

   Object visitAnnotation(AnnotationContext ctx);

   Object visitModifier(ModifierContext ctx);

   Object visitImportDecl(ImportDeclContext ctx);

   Object visitPackageDecl(PackageDeclContext ctx);

   Object visitArguments(ExpressionNode ctx);

   Object visitFormalParam(ArrayLiteralContext ctx);

   Object visitType(TypeContext ctx);

   Object visitClassDecl(ClassDeclContext ctx);

   Object visitMethodDecl(MethodDeclContext ctx);

   Object visitFieldDecl(FieldDeclContext ctx);

   Object visitEnumDecl(TailNode ctx);

   Object visitInterfaceDecl(InterfaceDeclContext ctx);

   Object visitAnnotationDecl(AnnotationDeclContext ctx);

   Object visitRecordDecl(RecordDeclContext ctx);

   Object visitBlock(ParamContext ctx);

   /**
    * Called from ExprListContext.accept with the whole comma-separated list, not with each
    * element.
    */
   Object visitExprList(ExprListContext ctx);

   /**
    * Getters on the context may return null for optional parts, so implementations should check
    * before using children.
    */
   Object visitExpression(ExpressionContext ctx);

   Object visitVarDecl(VarDeclContext ctx);

   Object visitThisExpr(StatementWrapperContext ctx);

   Object visitThrowStmt(ThrowStmtContext ctx);

   Object visitSuperExpr(SuperExprContext ctx);

   /**
    * Receives an ExprContext subclass built by copyFrom. Which operator matched shows only in
    * which getOpToken getter is non-null.
    */
   Object visitUnaryExpr(UnaryExprContext ctx);

   Object visitPostfixExpr(PostfixExprContext ctx);

   Object visitCastExpr(CastExprContext ctx);

   Object visitParenExpr(ParenExprContext ctx);

   Object visitArrayCreation(BinaryExpressionContext ctx);

   Object visitArrayInit(ArrayInitContext ctx);

   Object visitMethodRef(MethodRefContext ctx);

   Object visitCaseLabel(CaseLabelContext ctx);

   Object visitTryStmt(LiteralExprContext ctx);

   Object visitChainExpr(ChainExprContext ctx);

   Object visitFinallyClause(FinallyClauseContext ctx);

   Object visitSyncStmt(ParenBlockContext ctx);

   Object visitDoStmt(DoStmtContext ctx);

   Object visitAssertStmt(AssertStmtContext ctx);

   Object visitLabelStmt(LabelStmtContext ctx);

   /**
    * Both getArgs and getArgList exist on the context, so handle either being null.
    */
   Object visitCallExpr(CallExprContext ctx);

   Object visitPattern(PatternContext ctx);

   Object visitSeqExpr(SeqExprContext ctx);

   Object visitWildcard(WildcardContext ctx);

   Object visitVarargs(VarargsContext ctx);

   Object visitInitializer(InitializerContext ctx);

   Object visitEnumConstant(EnumConstantContext ctx);

   Object visitClassBody(ParameterNode ctx);

   Object visitNameRef(TypeNode ctx);

   Object visitAssignStmt(AssignStmtContext ctx);

   Object visitCatchBlock(ModifierNode ctx);

   Object visitForEach(ReturnStmtContext ctx);

   Object visitEnumBody(EnumBodyContext ctx);

   Object visitParamList(ParamListContext ctx);

   Object visitVariable(VariableContext ctx);

   Object visitDimension(DimensionContext ctx);

   Object visitModifiers(ModifiersContext ctx);

   Object visitAnnotated(AnnotatedContext ctx);

   Object visitComment(CommentContext ctx);

   Object visitFunctionDecl(FunctionDeclContext ctx);

   Object visitLambdaBody(LambdaBodyContext ctx);

   Object visitLiteral(LiteralContext ctx);

   Object visitUnit(UnitContext ctx);

   Object visitOperand(OperandContext ctx);

   Object visitQualifier(QualifierContext ctx);

   Object visitKeyword(TailStatementContext ctx);

   Object visitOperator(ConditionNode ctx);

   Object visitValue(ValueContext ctx);

   Object visitSequence(SequenceContext ctx);

   Object visitTuple(NestedBlockRefContext ctx);

   Object visitGroup(GroupContext ctx);

   Object visitAlias(AliasContext ctx);

   Object visitLabel(LabelContext ctx);

   Object visitCallArgs(CallArgsContext ctx);

   Object visitAssignment(AssignmentClauseContext ctx);

   Object visitLoop(LoopContext ctx);

   Object visitElement(ElementContext ctx);

   Object visitNestedBlockStatement(NestedBlockStatementContext ctx);

   Object visitToken(TokenContext ctx);

   Object visitSymbol(SymbolContext ctx);

   Object visitMarker(MarkerContext ctx);

   Object visitSeparator(ArgumentListNode ctx);

   Object visitTerminal(TerminalNodeContext ctx);

   Object visitDecorator(DecoratorContext ctx);

   Object visitScope(ScopeContext ctx);

   Object visitReturnValue(ReturnValueContext ctx);

   Object visitSuffix(SuffixContext ctx);

   Object visitPrefix(PrefixContext ctx);

   Object visitInfix(InfixContext ctx);

   Object visitBracketed(ConditionClauseContext ctx);

   Object visitSlot(SlotContext ctx);

   Object visitChain(ChainContext ctx);

   Object visitMember(MemberContext ctx);

   Object visitReceiver(ReceiverContext ctx);

   Object visitArgument(OperatorExprContext ctx);

   Object visitGeneric(GenericContext ctx);

   Object visitWrapper(WrapperContext ctx);

   Object visitHolder(ItemListContext ctx);
}
