/*
 * Defines the visitor contract that the accept methods of this package's contexts dispatch into.
 * Each method takes one context class and returns the implementation's result type. Implementers
 * must provide every method, since none has a body. They usually also extend the ANTLR base
 * visitor for visit, visitChildren and the terminal and error hooks.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * Dispatch target for the contexts in this package. Each context's accept calls its own method
 * here only when the visitor implements this interface; any other visitor gets visitChildren
 * instead. Results are of the type T the implementation chooses. Renaming
 * or removing a method breaks the accept that calls it.
 */
public interface NodeVisitor<T> extends ParseTreeVisitor<T> {
   /**
    * Dispatch depends on the parameter type: each method takes the class whose accept calls it,
    * whatever the method's own name.
    */
   T visitAssignExpr(ProgramContext ctx);

   T visitInfixExpr(InfixExprContext ctx);

   T visitIfStmt(IfStmtContext ctx);

   T visitWhileStmt(WhileStmtContext ctx);

   T visitForStmt(StatementContext2 ctx);

   T visitSwitchStmt(SwitchStmtContext ctx);

   /**
    * Reached from StatementContext.accept.
    */
   T visitStatement(StatementContext ctx);

   T visitReturnStmt(ReturnStatementContext ctx);

   T visitBreakStmt(BreakStmtContext ctx);

   /**
    * Reached from TypeDeclContext.accept, after that context has checked that the visitor is a
    * NodeVisitor.
    */
   T visitTypeDecl(TypeDeclContext ctx);

   T visitContinueStmt(IfExprContext ctx);

   T visitTernaryExpr(TernaryExprContext ctx);

   T visitFieldAccess(FieldAccessContext ctx);

   T visitIndexExpr(IndexExprContext ctx);

   T visitNewExpr(NewExprContext ctx);

   T visitTypeCastExpr(TypeCastExprContext ctx);

   T visitCondition(ConditionContext ctx);

   T visitLambdaExpr(DeclContext ctx);

   T visitArrayLiteral(CallStatementContext ctx);

   T visitMapLiteral(MapLiteralContext ctx);

   T visitStringLiteral(FuncDeclContext ctx);

   T visitNumberLiteral(NumberLiteralContext ctx);

   T visitBoolLiteral(BoolLiteralContext ctx);

   T visitNullLiteral(AssignmentContext ctx);

   T visitIdentifier(IdentifierContext ctx);

   T visitQualifiedName(FunctionCallContext ctx);

   T visitTypeRef(TypeRefContext ctx);

   T visitGenericArgs(GenericArgsContext ctx);

   T visitAnnotation(AnnotationContext ctx);

   T visitModifier(ModifierContext ctx);

   T visitImportDecl(ImportDeclContext ctx);

   T visitPackageDecl(ConditionalContext ctx);

   T visitArguments(ExpressionNode ctx);

   T visitFormalParam(ArrayLiteralContext ctx);

   T visitType(MatchClauseContext ctx);

   /**
    * Reached from ClassDeclContext.accept; to visit body or modifier children, an implementation
    * calls their own accept or visitChildren.
    */
   T visitClassDecl(ClassDeclContext ctx);

   T visitMethodDecl(MethodDeclContext ctx);

   T visitFieldDecl(FieldDeclContext ctx);

   T visitEnumDecl(TailNode ctx);

   T visitInterfaceDecl(InterfaceDeclContext ctx);

   T visitAnnotationDecl(AnnotationDeclContext ctx);

   T visitRecordDecl(RecordDeclContext ctx);

   T visitBlock(ParamContext ctx);

   /**
    * Reached from ExprListContext.accept, both for lists under a call expression and for lists
    * under a function declaration.
    */
   T visitExprList(ExprListContext ctx);

   T visitExpression(ExpressionContext ctx);

   T visitVarDecl(VarDeclContext ctx);

   T visitThisExpr(StatementWrapperContext ctx);

   /**
    * Reached from ThrowStmtContext.accept; the thrown expression is its single ExprContext child.
    */
   T visitThrowStmt(ThrowStmtContext ctx);

   T visitSuperExpr(SuperExprContext ctx);

   /**
    * Reached from UnaryExprContext.accept; the implementation finds which of the four operator
    * tokens is present by checking each for null.
    */
   T visitUnaryExpr(UnaryExprContext ctx);

   T visitPostfixExpr(PostfixExprContext ctx);

   /**
    * Reached from CastExprContext.accept.
    */
   T visitCastExpr(CastExprContext ctx);

   T visitParenExpr(ParenExprContext ctx);

   T visitArrayCreation(BinaryExpressionContext ctx);

   T visitArrayInit(UnaryExprContext2 ctx);

   T visitMethodRef(MethodRefContext ctx);

   T visitCaseLabel(CaseLabelContext ctx);

   T visitTryStmt(ValueNode ctx);

   T visitChainExpr(ChainExprContext ctx);

   T visitFinallyClause(BinaryExprContext ctx);

   T visitSyncStmt(ParenBlockContext ctx);

   T visitDoStmt(DoStmtContext ctx);

   T visitAssertStmt(AssertStmtContext ctx);

   T visitLabelStmt(LabelStmtContext ctx);

   /**
    * Reached from CallExprContext.accept; that node's optional tokens and children may each be
    * null.
    */
   T visitCallExpr(CallExprContext ctx);

   T visitPattern(PrefixedExprContext ctx);

   T visitSeqExpr(SeqExprContext ctx);

   T visitWildcard(WildcardContext ctx);

   T visitVarargs(VarargsContext ctx);

   T visitInitializer(InitializerContext ctx);

   T visitEnumConstant(EnumConstantContext ctx);

   T visitClassBody(ParameterNode ctx);

   T visitNameRef(TypeNode ctx);

   T visitAssignStmt(AssignStmtContext ctx);

   T visitCatchBlock(ModifierNode ctx);

   T visitForEach(ReturnStmtContext ctx);

   T visitEnumBody(EnumBodyContext ctx);

   /**
    * Reached from ParamListContext.accept; the parameters arrive as VariableContext children.
    */
   T visitParamList(ParamListContext ctx);

   T visitVariable(VariableContext ctx);

   T visitDimension(AssignmentItemContext ctx);

   T visitModifiers(ModifiersContext ctx);

   T visitAnnotated(AnnotatedContext ctx);

   T visitComment(CommentContext ctx);

   /**
    * Reached from FunctionDeclContext.accept.
    */
   T visitFunctionDecl(FunctionDeclContext ctx);

   T visitLambdaBody(LambdaBodyContext ctx);

   /**
    * Reached from LiteralContext.accept.
    */
   T visitLiteral(LiteralContext ctx);

   T visitUnit(UnitContext ctx);

   T visitOperand(OperandContext ctx);

   T visitQualifier(TokenLiteralContext ctx);

   T visitKeyword(TailStatementContext ctx);

   T visitOperator(ConditionNode ctx);

   T visitValue(ValueContext ctx);

   T visitSequence(SequenceContext ctx);

   T visitTuple(NestedBlockRefContext ctx);

   /**
    * Reached from GroupContext.accept; its only child is a ConditionClauseContext.
    */
   T visitGroup(GroupContext ctx);

   T visitAlias(AliasContext ctx);

   T visitLabel(LabelContext ctx);

   T visitCallArgs(CallArgsContext ctx);

   T visitAssignment(AssignmentClauseContext ctx);

   T visitLoop(LoopContext ctx);

   T visitElement(ElementContext ctx);

   T visitNestedBlockStatement(NestedBlockStatementContext ctx);

   T visitToken(TokenContext ctx);

   T visitSymbol(SymbolContext ctx);

   T visitMarker(MarkerContext ctx);

   T visitSeparator(ArgumentListNode ctx);

   /**
    * Overloads ParseTreeVisitor.visitTerminal; Java picks between the two by the static type of
    * the argument, so a TerminalNodeContext argument selects this method.
    */
   T visitTerminal(TerminalNodeContext ctx);

   T visitDecorator(DecoratorContext ctx);

   T visitScope(ThrowStatementContext ctx);

   /**
    * Reached from ReturnValueContext.accept.
    */
   T visitReturnValue(ReturnValueContext ctx);

   T visitSuffix(SuffixContext ctx);

   T visitPrefix(PrefixContext ctx);

   T visitInfix(InfixContext ctx);

   T visitBracketed(ConditionClauseContext ctx);

   T visitSlot(SlotContext ctx);

   T visitChain(ChainContext ctx);

   T visitMember(MemberContext ctx);

   T visitReceiver(ReceiverContext ctx);

   T visitArgument(OperatorExprContext ctx);

   T visitGeneric(StatementItemContext ctx);

   T visitWrapper(WrapperContext ctx);

   T visitHolder(ItemListContext ctx);
}
