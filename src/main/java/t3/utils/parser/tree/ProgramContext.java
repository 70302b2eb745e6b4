/*
 * Collects the statement and declaration children in source order together with the end-of-file
 * token, under rule index 0. Statements and declarations are fetched as separate lists, so their
 * relative order is only recoverable by walking the raw children. Walker events go to the
 * AssignExpr hooks, and NodeVisitor calls go to visitAssignExpr.
 */
package t3.utils.parser.tree;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

@SuppressWarnings({"all", "warnings", "unchecked"})
public class ProgramContext extends ParserRuleContext {
	// Token.EOF is ANTLR's end-of-input type. The result is null if no end-of-file token was
	// matched as a direct child.
	public TerminalNode getEofToken() { return getToken(Token.EOF, 0); }
	public List<ProgramStatementContext> getStatements() {
		return getRuleContexts(ProgramStatementContext.class);
	}
	public ProgramStatementContext getStatement(int i) {
		return getRuleContext(ProgramStatementContext.class,i);
	}
	public List<DeclarationContext> getDeclarations() {
		return getRuleContexts(DeclarationContext.class);
	}
	public DeclarationContext getDeclaration(int i) {
		return getRuleContext(DeclarationContext.class,i);
	}
	public ProgramContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 0; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).enterAssignExpr(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof NodeListener ) ((NodeListener)listener).exitAssignExpr(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof NodeVisitor ) return ((NodeVisitor<? extends T>)visitor).visitAssignExpr(this);
		else return visitor.visitChildren(this);
	}
}
