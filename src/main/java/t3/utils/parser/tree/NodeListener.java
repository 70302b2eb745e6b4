/*
 * Declares the callbacks a tree listener implements to react to each kind of node. The context
 * classes cast the listener to this interface in enterRule and exitRule and call their matching
 * method with themselves. ParseTreeWalker drives the order: for each node it calls enterEveryRule,
 * then the node's enter method, walks the children, then the node's exit method and exitEveryRule.
 * No method has a default body, so an implementation must supply every one, plus the four
 * inherited from ParseTreeListener.
 */
package t3.utils.parser.tree;

import org.antlr.v4.runtime.tree.ParseTreeListener;

public interface NodeListener extends ParseTreeListener {
	/**
	 * Callbacks come in enter/exit pairs, and the parameter type decides which node class triggers
	 * each pair.
	 */
	void enterAssignExpr(ProgramContext ctx);
	void exitAssignExpr(ProgramContext ctx);
	void enterInfixExpr(InfixExprContext ctx);
	void exitInfixExpr(InfixExprContext ctx);
	void enterIfStmt(IfStmtContext ctx);
	void exitIfStmt(IfStmtContext ctx);
	void enterClause(ClauseContext ctx);
	void exitClause(ClauseContext ctx);
	void enterForStmt(StatementContext2 ctx);
	void exitForStmt(StatementContext2 ctx);
	void enterSwitchStmt(AggregationBuilder ctx);
	void exitSwitchStmt(AggregationBuilder ctx);
	void enterStatement(StatementContext ctx);
	void exitStatement(StatementContext ctx);
	void enterReturnStmt(ReturnStmtNode ctx);
	void exitReturnStmt(ReturnStmtNode ctx);
	void enterBreakStmt(QueryCondition ctx);
	void exitBreakStmt(QueryCondition ctx);
	void enterTypeDecl(TypeDeclContext ctx);
	void exitTypeDecl(TypeDeclContext ctx);
	void enterContinueStmt(IfExprContext ctx);
	void exitContinueStmt(IfExprContext ctx);
	void enterTernaryExpr(TernaryExprContext ctx);
	void exitTernaryExpr(TernaryExprContext ctx);
	void enterFieldAccess(FieldAccessContext ctx);
	void exitFieldAccess(FieldAccessContext ctx);
	void enterIndexExpr(IndexExprContext ctx);
	void exitIndexExpr(IndexExprContext ctx);
	void enterNewExpr(NewExprContext ctx);
	void exitNewExpr(NewExprContext ctx);
	void enterTypeCastExpr(TypeCastExprContext ctx);
	void exitTypeCastExpr(TypeCastExprContext ctx);
	void enterCondition(ConditionContext ctx);
	void exitCondition(ConditionContext ctx);
	void enterLambdaExpr(DeclContext ctx);
	void exitLambdaExpr(DeclContext ctx);
	void enterArrayLiteral(CallStatementContext ctx);
	void exitArrayLiteral(CallStatementContext ctx);
	void enterMapLiteral(MapLiteralContext ctx);
	void exitMapLiteral(MapLiteralContext ctx);
	void enterStringLiteral(FuncDeclContext ctx);
	void exitStringLiteral(FuncDeclContext ctx);
	void enterNumberLiteral(NumberLiteralContext ctx);
	void exitNumberLiteral(NumberLiteralContext ctx);
	void enterBoolLiteral(BoolLiteralNode ctx);
	void exitBoolLiteral(BoolLiteralNode ctx);
	void enterNullLiteral(AssignmentContext ctx);
	void exitNullLiteral(AssignmentContext ctx);
	void enterIdentifier(IdentifierContext ctx);
	void exitIdentifier(IdentifierContext ctx);
	/**
	 * FunctionCallContext.enterRule and exitRule call this pair, with the node's children already
	 * attached when ParseTreeWalker walks a finished tree.
	 */
	void enterFunctionCall(FunctionCallContext ctx);
	void exitFunctionCall(FunctionCallContext ctx);
	void enterTypeRef(TypeRefContext ctx);
	void exitTypeRef(TypeRefContext ctx);
	void enterGenericArgs(GenericArgsContext ctx);
	void exitGenericArgs(GenericArgsContext ctx);
	void enterAnnotation(AnnotationContext ctx);
	void exitAnnotation(AnnotationContext ctx);
	void enterModifier(ModifierContext ctx);
	void exitModifier(ModifierContext ctx);
	void enterImportDecl(ImportDeclContext ctx);
	void exitImportDecl(ImportDeclContext ctx);
	/**
	 * ConditionalContext calls this pair around the walk of its function, parameter, modifier and
	 * if-expression children.
	 */
	void enterConditional(ConditionalContext ctx);
	void exitConditional(ConditionalContext ctx);
	void enterArguments(ExpressionNode ctx);
	void exitArguments(ExpressionNode ctx);
	void enterFormalParam(ArrayLiteralContext ctx);
	void exitFormalParam(ArrayLiteralContext ctx);
	/**
	 * MatchClauseContext calls this pair, so any enterAssignment calls for its items fall between
	 * these two.
	 */
	void enterMatchClause(MatchClauseContext ctx);
	void exitMatchClause(MatchClauseContext ctx);
	void enterClassDecl(ClassDeclContext ctx);
	void exitClassDecl(ClassDeclContext ctx);
	void enterMethodDecl(MethodDeclNode ctx);
	void exitMethodDecl(MethodDeclNode ctx);
	void enterFieldDecl(FieldDeclContext ctx);
	void exitFieldDecl(FieldDeclContext ctx);
	void enterEnumDecl(TailNode ctx);
	void exitEnumDecl(TailNode ctx);
	void enterInterfaceDecl(InterfaceDeclContext ctx);
	void exitInterfaceDecl(InterfaceDeclContext ctx);
	void enterAnnotationDecl(AnnotationDeclContext ctx);
	void exitAnnotationDecl(AnnotationDeclContext ctx);
	void enterRecordDecl(RecordDeclContext ctx);
	void exitRecordDecl(RecordDeclContext ctx);
	void enterBlock(ParamContext ctx);
	void exitBlock(ParamContext ctx);
	void enterExprList(ExprListContext ctx);
	void exitExprList(ExprListContext ctx);
	void enterExpression(ExpressionContext ctx);
	void exitExpression(ExpressionContext ctx);
	void enterVarDecl(VarDeclContext ctx);
	void exitVarDecl(VarDeclContext ctx);
	void enterThisExpr(StatementWrapperContext ctx);
	void exitThisExpr(StatementWrapperContext ctx);
	void enterThrowStmt(ThrowStmtContext ctx);
	void exitThrowStmt(ThrowStmtContext ctx);
	void enterSuperExpr(SuperExprContext ctx);
	void exitSuperExpr(SuperExprContext ctx);
	void enterUnaryExpr(UnaryExprContext ctx);
	void exitUnaryExpr(UnaryExprContext ctx);
	void enterPostfixExpr(PostfixExprContext ctx);
	void exitPostfixExpr(PostfixExprContext ctx);
	void enterCastExpr(CastExprContext ctx);
	void exitCastExpr(CastExprContext ctx);
	void enterParenExpr(ParenExprContext ctx);
	void exitParenExpr(ParenExprContext ctx);
	void enterArrayCreation(BinaryExpressionContext ctx);
	void exitArrayCreation(BinaryExpressionContext ctx);
	void enterArrayInit(UnaryExprContext2 ctx);
	void exitArrayInit(UnaryExprContext2 ctx);
	void enterMethodRef(MethodRefContext ctx);
	void exitMethodRef(MethodRefContext ctx);
	void enterCaseLabel(CaseLabelContext ctx);
	void exitCaseLabel(CaseLabelContext ctx);
	void enterTryStmt(ValueNode ctx);
	void exitTryStmt(ValueNode ctx);
	void enterCatchClause(ChainExprContext ctx);
	void exitCatchClause(ChainExprContext ctx);
	/**
	 * BinaryExprContext calls this pair; that class is a labeled ExprContext alternative, so the
	 * callback fires for the alternative's own node.
	 */
	void enterBinaryExpr(BinaryExprContext ctx);
	void exitBinaryExpr(BinaryExprContext ctx);
	void enterSyncStmt(ParenBlockContext ctx);
	void exitSyncStmt(ParenBlockContext ctx);
	void enterDoStmt(DoStmtContext ctx);
	void exitDoStmt(DoStmtContext ctx);
	void enterAssertStmt(AssertStmtContext ctx);
	void exitAssertStmt(AssertStmtContext ctx);
	void enterLabelStmt(LabelStmtContext ctx);
	void exitLabelStmt(LabelStmtContext ctx);
	void enterCallExpr(CallExprContext ctx);
	void exitCallExpr(CallExprContext ctx);
	/**
	 * PrefixedExprContext calls this pair around the walk of its UnitNode child.
	 */
	void enterPrefixedExpr(PrefixedExprContext ctx);
	void exitPrefixedExpr(PrefixedExprContext ctx);
	void enterSeqExpr(SeqExprContext ctx);
	void exitSeqExpr(SeqExprContext ctx);
	void enterWildcard(WildcardContext ctx);
	void exitWildcard(WildcardContext ctx);
	void enterVarargs(VarargsContext ctx);
	void exitVarargs(VarargsContext ctx);
	void enterInitializer(InitializerContext ctx);
	void exitInitializer(InitializerContext ctx);
	void enterEnumConstant(EnumConstantContext ctx);
	void exitEnumConstant(EnumConstantContext ctx);
	void enterClassBody(ParameterNode ctx);
	void exitClassBody(ParameterNode ctx);
	/**
	 * TypeNode nodes reach enterParameter and exitParameter through their enterRule and exitRule.
	 */
	void enterParameter(TypeNode ctx);
	void exitParameter(TypeNode ctx);
	void enterResource(AssignStmtContext ctx);
	void exitResource(AssignStmtContext ctx);
	void enterCatchBlock(ModifierNode ctx);
	void exitCatchBlock(ModifierNode ctx);
	void enterForEach(ReturnStmtContext ctx);
	void exitForEach(ReturnStmtContext ctx);
	void enterEnumBody(EnumBodyContext ctx);
	void exitEnumBody(EnumBodyContext ctx);
	void enterParamList(ParamListContext ctx);
	void exitParamList(ParamListContext ctx);
	void enterVariable(VariableContext ctx);
	void exitVariable(VariableContext ctx);
	/**
	 * enterAssignment is overloaded, and Java picks the overload at compile time from the static
	 * argument type: AssignmentItemContext.enterRule passes this, so it binds to this version and
	 * never to the AssignmentExprContext one declared further down.
	 */
	void enterAssignment(AssignmentItemContext ctx);
	void exitAssignment(AssignmentItemContext ctx);
	void enterEntry(EntryContext ctx);
	void exitEntry(EntryContext ctx);
	void enterAnnotated(AnnotatedContext ctx);
	void exitAnnotated(AnnotatedContext ctx);
	void enterComment(CommentContext ctx);
	void exitComment(CommentContext ctx);
	void enterFunctionDecl(FunctionDeclContext ctx);
	void exitFunctionDecl(FunctionDeclContext ctx);
	void enterLambdaBody(LambdaBodyContext ctx);
	void exitLambdaBody(LambdaBodyContext ctx);
	void enterLiteral(LiteralContext ctx);
	void exitLiteral(LiteralContext ctx);
	void enterUnit(UnitNode ctx);
	void exitUnit(UnitNode ctx);
	void enterOperand(OperandContext ctx);
	void exitOperand(OperandContext ctx);
	/**
	 * Second enterLiteral overload: TokenLiteralContext.enterRule binds here, while a
	 * LiteralContext argument selects the version above. A call whose argument is typed only as
	 * ParserRuleContext would match neither and would not compile.
	 */
	void enterLiteral(TokenLiteralContext ctx);
	void exitLiteral(TokenLiteralContext ctx);
	void enterKeyword(TailStatementContext ctx);
	void exitKeyword(TailStatementContext ctx);
	void enterOperator(ConditionNode ctx);
	void exitOperator(ConditionNode ctx);
	void enterValue(ValueContext ctx);
	void exitValue(ValueContext ctx);
	void enterSequence(SequenceContext ctx);
	void exitSequence(SequenceContext ctx);
	void enterTuple(NestedBlockRefContext ctx);
	void exitTuple(NestedBlockRefContext ctx);
	void enterGroup(GroupContext ctx);
	void exitGroup(GroupContext ctx);
	void enterAlias(AliasContext ctx);
	void exitAlias(AliasContext ctx);
	void enterLabel(LabelContext ctx);
	void exitLabel(LabelContext ctx);
	void enterCallArgs(CallArgsContext ctx);
	void exitCallArgs(CallArgsContext ctx);
	/**
	 * The AssignmentExprContext overload of enterAssignment; an implementation must define it
	 * alongside the AssignmentItemContext one, and each receives only its own node class.
	 */
	void enterAssignment(AssignmentExprContext ctx);
	void exitAssignment(AssignmentExprContext ctx);
	void enterLoop(LoopContext ctx);
	void exitLoop(LoopContext ctx);
	void enterElement(ElementContext ctx);
	void exitElement(ElementContext ctx);
	void enterNestedBlockStatement(NestedBlockStatementContext ctx);
	void exitNestedBlockStatement(NestedBlockStatementContext ctx);
	/**
	 * ReturnStatementContext calls this pair around the walk of its condition child.
	 */
	void enterReturnStatement(ReturnStatementContext ctx);
	void exitReturnStatement(ReturnStatementContext ctx);
	void enterSymbol(SymbolContext ctx);
	void exitSymbol(SymbolContext ctx);
	void enterMarker(MarkerContext ctx);
	void exitMarker(MarkerContext ctx);
	void enterSeparator(ArgumentListNode ctx);
	void exitSeparator(ArgumentListNode ctx);
	void enterTerminal(TerminalItemNode ctx);
	void exitTerminal(TerminalItemNode ctx);
	void enterDecorator(DecoratorContext ctx);
	void exitDecorator(DecoratorContext ctx);
	/**
	 * ThrowStatementContext calls this pair around the walk of its condition child.
	 */
	void enterThrowStatement(ThrowStatementContext ctx);
	void exitThrowStatement(ThrowStatementContext ctx);
	void enterReturnValue(ReturnValueContext ctx);
	void exitReturnValue(ReturnValueContext ctx);
	void enterSuffix(SuffixContext ctx);
	void exitSuffix(SuffixContext ctx);
	void enterPrefix(PrefixContext ctx);
	void exitPrefix(PrefixContext ctx);
	void enterInfix(InfixContext ctx);
	void exitInfix(InfixContext ctx);
	void enterBracketed(ConditionClauseContext ctx);
	void exitBracketed(ConditionClauseContext ctx);
	void enterSlot(SlotContext ctx);
	void exitSlot(SlotContext ctx);
	void enterChain(ChainContext ctx);
	void exitChain(ChainContext ctx);
	void enterMember(MemberContext ctx);
	void exitMember(MemberContext ctx);
	void enterReceiver(ReceiverContext ctx);
	void exitReceiver(ReceiverContext ctx);
	void enterArgument(OperatorExprContext ctx);
	void exitArgument(OperatorExprContext ctx);
	/**
	 * StatementItemContext binds to this overload of enterStatement, and StatementContext nodes
	 * use the one declared earlier, so a handler must be written in both places to cover both
	 * kinds.
	 */
	void enterStatement(StatementItemContext ctx);
	void exitStatement(StatementItemContext ctx);
	void enterWrapper(WrapperContext ctx);
	void exitWrapper(WrapperContext ctx);
	void enterHolder(ItemListContext ctx);
	void exitHolder(ItemListContext ctx);
}
