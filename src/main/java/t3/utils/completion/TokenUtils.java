package t3.utils.completion;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

import t3.utils.lang.grammar.parser.LangLexer;
import t3.utils.lang.grammar.parser.LangParser.RootContext;

/**
 * Token and parse tree look-ups by character offset for the completion. Offsets are those of the
 * source text; a cursor offset stands between the character before it and the one at it.
 */
public class TokenUtils {

  /**
   * The part of the token's text left of the offset: "" at or before its start, all of it past
   * its end.
   */
  public static String textBefore(Token token, int position) {
    final String text = token.getText();
    final int index = position - token.getStartIndex();
    if (index <= 0) return "";
    if (index >= text.length()) return text;
    return text.substring(0, index);
  }

  /**
   * The part of the token's text from the offset on: all of it at or before its start, "" past
   * its end.
   */
  public static String textAfter(Token token, int position) {
    final String text = token.getText();
    final int index = position - token.getStartIndex();
    if (index <= 0) return text;
    if (index >= text.length()) return "";
    return text.substring(index);
  }

  /**
   * The token just before the given one in the stream, on any channel; null for the first.
   */
  public static Token previousToken(CommonTokenStream tokens, Token token) {
    final int index = token.getTokenIndex();
    return index > 0 ? tokens.get(index - 1) : null;
  }

  public static int startIndex(Token token) {
    return token.getStartIndex();
  }

  /**
   * The offset of the token's last character.
   */
  public static int endIndex(Token token) {
    return token.getStopIndex();
  }

  public static Token lastToken(ParserRuleContext context) {
    return context.getStop();
  }

  /**
   * Whether only hidden tokens (whitespace, line ends) lie between the token and the cursor.
   */
  public static boolean reachesCursor(Token token, int cursor, CommonTokenStream tokens) {
    for (int i = token.getTokenIndex() + 1; i < tokens.size(); i++) {
      final Token next = tokens.get(i);
      if (next.getType() == Token.EOF || next.getStartIndex() >= cursor) {
        break;
      }
      if (next.getChannel() == Token.DEFAULT_CHANNEL) {
        return false;
      }
    }
    return true;
  }

  /**
   * The token, on any channel, that holds the character at the offset; null if none does.
   */
  public static Token tokenAt(RootContext root, CommonTokenStream tokens, int offset) {
    for (int i = 0; i < tokens.size(); i++) {
      final Token token = tokens.get(i);
      if (token.getType() != Token.EOF && token.getStartIndex() <= offset && offset <= token.getStopIndex()) {
        return token;
      }
    }
    return null;
  }

  /**
   * A string literal the cursor stands in, up to and with its closing quote, by its quote;
   * anything else is code.
   */
  public static TokenKind kindAt(CommonTokenStream tokens, Token token, int cursor) {
    if (token == null || cursor > token.getStopIndex() + 1) {
      return TokenKind.Code;
    }
    final boolean doubleQuote = token.getText().startsWith("\"");
    if (token.getType() == LangLexer.StringLiteral && cursor <= token.getStopIndex()) {
      return doubleQuote ? TokenKind.TerminatedDoubleQuoteStringLiteral : TokenKind.TerminatedSingleQuoteStringLiteral;
    }
    if (token.getType() == LangLexer.UnterminatedStringLiteral) {
      return doubleQuote ? TokenKind.UnterminatedDoubleQuoteStringLiteral : TokenKind.UnterminatedSingleQuoteStringLiteral;
    }
    return TokenKind.Code;
  }

  /**
   * Whether the cursor stands within the token, past its first character.
   */
  public static boolean isInside(CommonTokenStream tokens, Token token, int cursor) {
    return token != null && cursor > token.getStartIndex() && cursor <= token.getStopIndex();
  }

  /**
   * The innermost context holding a token at the cursor: with ExactPosition the token of the
   * character at the cursor, with ClosestToTheLeft the last token that starts before the cursor.
   * Hidden tokens are passed over; the root when no token fits.
   */
  public static ParserRuleContext contextAt(RootContext root, CommonTokenStream tokens, int cursor, PositionMode mode) {
    Token found = null;
    for (int i = 0; i < tokens.size(); i++) {
      final Token token = tokens.get(i);
      if (token.getType() == Token.EOF || token.getChannel() != Token.DEFAULT_CHANNEL) {
        continue;
      }
      if (mode == PositionMode.ExactPosition) {
        if (token.getStartIndex() <= cursor && cursor <= token.getStopIndex()) {
          found = token;
          break;
        }
      } else if (token.getStartIndex() < cursor) {
        found = token;
      }
    }
    return found == null ? root : contextAtToken(root, found);
  }

  /**
   * The innermost context within the given one whose own children hold the token; the given
   * context when the token is not under it.
   */
  public static ParserRuleContext contextAtToken(ParserRuleContext context, Token token) {
    final ParserRuleContext result = innermost(context, token);
    return result == null ? context : result;
  }

  /**
   * The nearest context of the type from the token up; null if there is none.
   */
  public static ParserRuleContext findContextOfType(ParserRuleContext root, Token token, Class type) {
    ParserRuleContext context = innermost(root, token);
    while (context != null && !type.isInstance(context)) {
      context = context.getParent();
    }
    return context;
  }

  /**
   * The context the given one stands in; null for the root.
   */
  public static ParserRuleContext enclosingContext(ParserRuleContext context) {
    return context.getParent();
  }

  private static ParserRuleContext innermost(ParserRuleContext context, Token token) {
    if (context.children == null) {
      return null;
    }
    for (ParseTree child : context.children) {
      if (child instanceof TerminalNode) {
        if (((TerminalNode) child).getSymbol().getTokenIndex() == token.getTokenIndex()) {
          return context;
        }
      } else if (child instanceof ParserRuleContext) {
        final Interval interval = child.getSourceInterval();
        if (interval.a <= token.getTokenIndex() && token.getTokenIndex() <= interval.b) {
          final ParserRuleContext result = innermost((ParserRuleContext) child, token);
          if (result != null) {
            return result;
          }
        }
      }
    }
    return null;
  }
}
