/*
 * Captures the parse state around a cursor and answers three completion questions from it: which
 * name chain is being typed, which declaration token precedes the cursor, and which call or index
 * site encloses it. create finds the rule context (the exact-position one only when it is a
 * TargetContext, otherwise the nearest one to the left), the token holding the character just left
 * of the cursor, and that token's kind and inside flag; nothing changes afterwards. getNameChain
 * first asks isCompletable, then builds the chain from the parse tree, the token stream or
 * string-literal text, depending on the token kind. getCallSite scans tokens leftward through
 * wider and wider enclosing contexts, keeping unmatched delimiters on a stack.
 */
package t3.utils.completion;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.apache.commons.lang3.StringUtils;

import t3.utils.lang.grammar.parser.LangParser.ArrayAccessContext;
import t3.utils.lang.grammar.parser.LangParser.CallArgsContext;
import t3.utils.lang.grammar.parser.LangParser.CommentContext;
import t3.utils.lang.grammar.parser.LangParser.DeclarationContext;
import t3.utils.lang.grammar.parser.LangParser.EmptyNameContext;
import t3.utils.lang.grammar.parser.LangParser.ListLiteralContext;
import t3.utils.lang.grammar.parser.LangParser.MemberNameContext;
import t3.utils.lang.grammar.parser.LangParser.OperandContext;
import t3.utils.lang.grammar.parser.LangParser.RootContext;
import t3.utils.lang.grammar.parser.LangParser.SpreadContext;
import t3.utils.lang.grammar.parser.LangParser.SubjectContext;
import t3.utils.lang.grammar.parser.LangParser.TargetContext;

public class CompletionContext {
  
  private TokenKind kind;
  private ParserRuleContext context;
  private CommonTokenStream tokens;
  private Token token;
  boolean inside;
  /**
   * Character offset into the source text, so cursor - 1 is the last character before the cursor.
   */
  private int cursor;
  
  private CompletionContext(TokenKind kind, boolean inside, ParserRuleContext context, CommonTokenStream tokens, Token token, int cursor) {
    super();
    this.kind = kind;
    this.inside = inside;
    this.context = context;
    this.tokens = tokens;
    this.token = token;
    this.cursor = cursor;
  }


  public TokenKind getKind() {
    return kind;
  }


  public boolean isInside() {
    return inside;
  }


  public ParserRuleContext getContext() {
    return context;
  }


  public CommonTokenStream getTokens() {
    return tokens;
  }


  public Token getToken() {
    return token;
  }


  public int getCursor() {
    return cursor;
  }


  /**
   * Returns null when isCompletable rejects the cursor; otherwise it starts from an empty
   * PlainSegment at the cursor, which token kinds other than code and string literals keep.
   * fromTokens can itself return null, and that null then replaces the default.
   */
  public NameChain getNameChain() {
    if (!this.isCompletable()) {
      return null;
    }
    
    NameChain result = PlainSegment.empty(this.cursor);
    
    if (this.kind == TokenKind.Code) {

      // The parse-tree resolution is preferred; the token scan only runs when the context does not
      // resolve and a token exists.
      final NameChain fromContext = NameChain.fromContext(this.context, this.cursor);
      if (fromContext != null) {
        result = fromContext;
        
      } else if (this.token != null) {
        result = NameChain.fromTokens(this.tokens, this.token, this.cursor);
      }
    } else if (this.kind == TokenKind.TerminatedDoubleQuoteStringLiteral ||
               this.kind == TokenKind.TerminatedSingleQuoteStringLiteral) {
      
      if (this.token != null) {
        // Drops the literal's first character, its opening quote, from the text before the cursor,
        // and Math.min keeps substring in range when that text is empty; e.g. "'a.b" becomes
        // "a.b", which is parsed with the text after the cursor as the prefix.
        final String tname = TokenUtils.textBefore(this.token, this.cursor);
        result = NameChain.parseDotted(
            tname.substring(Math.min(1, tname.length())), 
            TokenUtils.textAfter(this.token, this.cursor),
            this.cursor);
      }
      
    } else if (this.kind == TokenKind.UnterminatedSingleQuoteStringLiteral ||
               this.kind == TokenKind.UnterminatedDoubleQuoteStringLiteral) {
      
      if (this.token != null) {
        result = NameChain.fromTokens(this.tokens, this.token, this.cursor);
      }
    }
    
    return result;
  }
  
  
  /**
   * Returns the token just before the preceding token of type 133,
   * when that token starts a declaration; otherwise null.
   */
  public Token getDeclarationToken() {
    
    Token declarationToken = null;
    Token declarationEndToken = null;

    if (this.token != null) {
      declarationToken = TokenUtils.previousToken(this.tokens, this.token);
    }
    
    int tokenIndex = -1;
    if (declarationToken != null) {
      tokenIndex = declarationToken.getTokenIndex();
    }
    
    // Index 0 has no predecessor, so this guard keeps tokens.get(tokenIndex - 1) in range.
    if (tokenIndex > 0) {
      
      if (declarationToken.getType() == 133) {
        final Token prev = this.tokens.get(tokenIndex - 1);
        // The search starts from the tree root, because the declaration need not lie inside the
        // cursor's context.
        ParserRuleContext root = this.context;
        while (root.getParent() != null) root = root.getParent();
        final DeclarationContext dc = (DeclarationContext) TokenUtils.findContextOfType(root, prev, DeclarationContext.class);
        // Identity check: prev must be the very token the declaration starts with, not merely a
        // token inside it.
        if (dc != null && dc.getStart() == prev) {
          declarationEndToken = prev;
        }
      }
    }
    
    return declarationEndToken;
  }


  
  /**
   * Keys are the token types that delimiterKinds names Brace, Bracket and Parenthesis, and each
   * value is the type paired with that key. Scanning leftward, a value type is met and pushed
   * first, and its key type later cancels it.
   */
  private static final Map tokenPairs = new HashMap();
  /**
   * Maps delimiter token types to the DelimiterKind values reported in a CallSite's argument
   * stack; Comma and Colon appear here but not in tokenPairs.
   */
  private static final Map delimiterKinds;
  static {
    tokenPairs.put(9, 11);
    tokenPairs.put(5, 6);
    tokenPairs.put(7, 8);
    
    delimiterKinds = new HashMap();
    delimiterKinds.put(9, DelimiterKind.Brace);
    delimiterKinds.put(5, DelimiterKind.Bracket);
    delimiterKinds.put(7, DelimiterKind.Parenthesis);
    delimiterKinds.put(16, DelimiterKind.Colon);
    delimiterKinds.put(13, DelimiterKind.Comma);
  }
  
  /**
   * Walks leftward from the cursor token to the nearest type-130 token whose next non-blank token
   * is an unmatched type-7 (FunctionCall) or type-5 (IndexAccess) delimiter. It reports that
   * callee's name chain, the argument index and the open delimiters between callee and cursor, and
   * returns null when no enclosing context contains such a token.
   */
  public CallSite getCallSite() {

    
    ParserRuleContext enclosing = this.context;
    
    Token start = null;
    AccessKind accessKind = null;
    // Index 0 holds the most recently scanned, i.e. leftmost, unmatched delimiter or separator, so
    // the list reads left to right.
    List stack = new LinkedList();
    
    // prevRightToken is the last token scanned, so a wider context resumes just left of it instead
    // of rescanning; prevPrevRight is the nearest non-blank token to the right of the current one.
    Token prevRightToken = null;
    Token prevPrevRight = null;
    
    while (enclosing != null && start == null) {
      
      final int enclosingStop = enclosing.getStop().getTokenIndex();
      final int enclosingStart = enclosing.getStart().getTokenIndex();
      
      int trueStop = enclosingStop;
      // The scan never starts right of the cursor token, even when the context extends past it.
      if (this.token != null && trueStop > this.token.getTokenIndex()) {
        trueStop = this.token.getTokenIndex();
      }
      
      if (prevRightToken != null) {
        trueStop = prevRightToken.getTokenIndex() - 1;
      }
      
      int index = trueStop;
      while(index >= enclosingStart) {
        final Token current = this.tokens.get(index);
        final int tt = current.getType();
        
        if (tokenPairs.keySet().contains(tt)) {
          stack.add(0, tt);
          // If this key's value type is already on the stack, everything up to and including it is
          // dropped: the pair, whatever was pushed inside it, and this key at index 0. An
          // unmatched key stays on top.
          final int indexOfMatchingLeft = stack.indexOf(tokenPairs.get(tt));
          if (indexOfMatchingLeft >= 0) {
            stack = stack.subList(indexOfMatchingLeft + 1, stack.size());
          }
          
        } else if (tokenPairs.values().contains(tt)) {
          stack.add(0, tt);
          
        } else if (13 == tt) {
          stack.add(0, tt);
        
        } else if (16 == tt) {
          stack.add(0, tt);
          
        } else if (130 == tt && prevPrevRight != null) {
          // A type-130 token qualifies only when the non-blank token right after it is the same
          // unmatched delimiter that is now on top of the stack.
          final int pprType = prevPrevRight.getType();
          if (!stack.isEmpty() && ((Integer) stack.get(0)).intValue() == pprType) {
            if (pprType == 7) {
              accessKind = AccessKind.FunctionCall;
              start = current;
              break;
              
            } else if (pprType == 5) {
              accessKind = AccessKind.IndexAccess;
              start = current;
              break;
            }
          }
        }
        
        prevRightToken = current;
        final String text = prevRightToken.getText();
        // Whitespace and line-break tokens never count as the token to the right.
        if (!"\n".equals(text) && !"\r".equals(text) && StringUtils.isNotBlank(text)) {
          prevPrevRight = prevRightToken;
        }
        index--;
      }
      
      if (start == null) {
        // Not found here, so the scan widens to the enclosing context; the outer loop ends once
        // that yields null.
        enclosing = TokenUtils.enclosingContext(enclosing);
      }
    }
    
    // work out arguments role
    final Token tstart = start;
    CallSite result = null;
    // enclosing is still non-null only when the loop stopped because start was found.
    if (enclosing != null) {
      // Passing Integer.MAX_VALUE as the position lets every cursor check in NameChain pass, so
      // the whole callee chain is resolved.
      final NameChain callChain = 
          NameChain.fromContext(
              TokenUtils.contextAtToken(enclosing, tstart), 
              Integer.MAX_VALUE);
      
      // Stack index 0 is the opener; consecutive commas right after it count the finished
      // arguments. For a type-130 token followed by Parenthesis, an item, Comma, Brace, an item,
      // Colon, an item, Comma, the stack is [7, 13, 9, 16, 13], argIndex is 1, and argsStack is
      // Comma, Brace, Colon, Comma. Commas inside a closed pair were removed together with that
      // pair.
      int argIndex = 0;
      for(int i = 1; i < stack.size(); i++) {
        
        final int tt = (Integer) stack.get(i);
        if (tt != 13) {
          break;
        }
        
        argIndex++;
      }

      // skip(1) drops the opener, and the remaining entries become DelimiterKind values in
      // left-to-right order.
      final List argsStack = (List) stack.stream().skip(1).map(t -> delimiterKinds.get(t)).collect(Collectors.toList());
      result = new CallSite(accessKind, callChain, argIndex, argsStack);
    }
    
    return result;
  }
  
  
  /**
   * Decides from the context's type and last token whether the cursor still sits where a name can
   * be completed; later checks overwrite the results of earlier ones.
   */
  private boolean isCompletable() {
    
    boolean result = true;
    
    final Token ctxToken = TokenUtils.lastToken(this.context);
    final int ctxEnd = TokenUtils.endIndex(ctxToken);
    
    // When the cursor is more than one character past the context's end, only a spread context or
    // a token that reaches the cursor keeps completion possible.
    if (this.cursor - ctxEnd > 1) {
      
      result = (this.context instanceof SpreadContext) || TokenUtils.reachesCursor(ctxToken, this.cursor, this.tokens);
      
    } else if (this.context instanceof MemberNameContext) {
      
      // Type 8 is the value paired with Parenthesis type 7 in tokenPairs; a member name ending in
      // it is completable only while the cursor is not past that token.
      result = (ctxToken.getType() != 8 || ctxEnd >= this.cursor);
    } 
    
    // This check and the chain below it run whatever the first branch decided, so for these
    // context types their answer replaces it. Type 6 is the value paired with Bracket type 5.
    if (this.context instanceof ArrayAccessContext) {
      
      result = (ctxToken.getType() != 6 || ctxEnd >= this.cursor);
    } 
    
    if (this.context instanceof EmptyNameContext) {
      
      result = (ctxToken.getType() != 6 || ctxEnd >= this.cursor);
      
    } else if (this.context instanceof OperandContext) {
      
      // Type 11 is the value paired with Brace type 9 in tokenPairs.
      result = (ctxToken.getType() != 11 || ctxEnd >= this.cursor);
      
    } else if (this.context instanceof CommentContext) {
      
      // Completion is never offered inside a comment.
      result = false;
      
    } else if (this.context instanceof ListLiteralContext) {
      
      final ListLiteralContext llc = (ListLiteralContext) this.context;
      // The bounds come from the token span of the list's first child.
      final Interval firstItem = llc.children.get(0).getSourceInterval();
      final Token llcStart = this.tokens.get(firstItem.a);
      final Token llcEnd   = this.tokens.get(firstItem.b);
      
      result = this.cursor >= TokenUtils.startIndex(llcStart) || this.cursor <= TokenUtils.endIndex(llcEnd) + 1;
      
    } else if (this.context instanceof CallArgsContext) {
      
      final CallArgsContext cac = (CallArgsContext) this.context;
      if (cac.callee().subject() != null) {
        
        // Completable only with the cursor outside the callee subject's first child; one character
        // past its end still counts as inside.
        final Interval firstItem = firstChild(cac.callee().subject()).getSourceInterval();
        final Token casStart = this.tokens.get(firstItem.a);
        final Token casEnd   = this.tokens.get(firstItem.b);
        
        result = this.cursor < TokenUtils.startIndex(casStart) || this.cursor > TokenUtils.endIndex(casEnd) + 1;
      } 
      
    } 

    // a token of type 131 is only completable while the cursor is not past its end
    if (result && this.token != null && this.token.getType() == 131) {
      final int tokenEnd = TokenUtils.endIndex(this.token);
      result = this.cursor - tokenEnd < 1;
    }
    
    return result;
  }
  

  static public CompletionContext create(RootContext root, CommonTokenStream tokens, int cursor) {
    final ParserRuleContext context = findContext(root, tokens, cursor);
    // cursor - 1 selects the token that holds the character just left of the cursor, the one being
    // typed.
    final Token token = TokenUtils.tokenAt(root, tokens, cursor - 1);
    final TokenKind kind = TokenUtils.kindAt(tokens, token, cursor);
    final boolean isInside = TokenUtils.isInside(tokens, token, cursor);
    
    return new CompletionContext(kind, isInside, context, tokens, token, cursor);
  }


  private static ParserRuleContext findContext(RootContext root, CommonTokenStream tokens, int cursor) {
    // An exact-position hit is kept only when it is a TargetContext; anything else falls back to
    // the nearest context on the left.
    ParserRuleContext result = TokenUtils.contextAt(root, tokens, cursor, PositionMode.ExactPosition);
    if (!(result instanceof TargetContext)) {
      result = TokenUtils.contextAt(root, tokens, cursor, PositionMode.ClosestToTheLeft);
    }
    return result;
  }
  
  
  private static ParseTree firstChild(SubjectContext subject) {
    if (subject == null) return null;
    else return subject.getChild(0);
  }
}
