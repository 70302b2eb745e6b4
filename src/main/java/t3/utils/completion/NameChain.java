/*
 * Represents a dotted name as a linked list of segments. Each segment holds a name, its start
 * offset in the source and a parent link to the segment on its left, so the last segment stands
 * for the whole chain. Chains are built in three ways: resolveContext dispatches on the parse-tree
 * context type and recurses through receivers, fromTokens walks the token stream leftward, and
 * parseDotted walks plain text leftward. The two scanners collect pieces keyed by start offset,
 * sort the offsets, link the pieces left to right, and append the text after the cursor to the
 * last piece.
 */
package t3.utils.completion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.IntPredicate;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;
import org.pmw.tinylog.Logger;

import t3.utils.lang.grammar.parser.LangParser.ArgumentListContext;
import t3.utils.lang.grammar.parser.LangParser.ArrayAccessContext;
import t3.utils.lang.grammar.parser.LangParser.BracketGroupContext;
import t3.utils.lang.grammar.parser.LangParser.CallContext;
import t3.utils.lang.grammar.parser.LangParser.GroupContext;
import t3.utils.lang.grammar.parser.LangParser.IdentifierContext;
import t3.utils.lang.grammar.parser.LangParser.MemberAccessContext;
import t3.utils.lang.grammar.parser.LangParser.MemberNameContext;
import t3.utils.lang.grammar.parser.LangParser.NameContext;
import t3.utils.lang.grammar.parser.LangParser.RootContext;
import t3.utils.lang.grammar.parser.LangParser.SubjectContext;
import t3.utils.lang.grammar.parser.LangParser.TargetContext;
import t3.utils.lang.grammar.parser.LangParser.TrailingContext;

public class NameChain {
  private String name;
  /**
   * Source character offset where name starts; prefixAt measures from here.
   */
  private int position;
  /**
   * The segment to the left; null at the root.
   */
  private NameChain parent;
  
  public NameChain(String name, int position, NameChain parent) {
    super();
    this.name = name;
    this.position = position;
    this.parent = parent;
  }
  
  /**
   * Returns the name cut at the given offset and clamped: for "foo" at 10, prefixAt(12) is "fo",
   * prefixAt(20) is "foo" and prefixAt(5) is "".
   */
  public String prefixAt(int position) {
    
    int index = position - this.position;
    
    if (index > this.name.length()) return this.name;
    if (index < 0) return "";
    
    return this.name.substring(0, index);
  }
  
  
  public String getName() {
    return name;
  }
  public int getPosition() {
    return position;
  }
  public NameChain getParent() {
    return parent;
  }
  public boolean isRoot() {
    return this.parent == null;
  }
  
  /**
   * Recurses up the parent links until it reaches the root, which answers true.
   */
  public boolean startsChain() {
    final NameChain parent = this.getParent();
    return parent == null || parent.startsChain();
  }  
  
  public NameChain getRoot() {
    NameChain result = this;
    while (result.getParent() != null) {
      result = result.getParent();
    }
    return result;
  }
  
  
  /**
   * Root first and this segment last; inserting at index 0 reverses the upward walk, and the
   * returned list cannot be modified.
   */
  public List getChain() {
    final List list = new Stack();
    
    NameChain i = this;
    list.add(0, i);
    
    while (i.getParent() != null) {
      i = i.getParent();
      list.add(0, i);
    }
    
    return Collections.unmodifiableList(list);
  }
  
  
  /**
   * The copy is a PlainSegment whatever this segment's class, and it shares this segment's parent
   * instead of copying it.
   */
  public NameChain copy() {
    final String name = this.getName();
    final int position = this.getPosition();
    final NameChain parent = this.getParent();
    return new PlainSegment(name, position, parent);
  }
  
  
  /**
   * True for any code point allowed anywhere in a Java identifier, including letters, digits, '_'
   * and '$'.
   */
  private static final IntPredicate identifierChar = cp -> Character.isJavaIdentifierStart(cp) || Character.isJavaIdentifierPart(cp);
  
  
  /**
   * Scans name from its end, which is taken to sit at position, back to the first character that
   * is not whitespace, an identifier character, '#' or '.'. Example: name "a.bc" at position 20
   * gives pieces 16 -> "a" and 18 -> "bc"; with prefix "d)" the chain is a@16 then bcd@18. An
   * empty name yields one segment at position that holds only the prefix's identifier part.
   */
  public static NameChain parseDotted(String name, String prefix, int position) {
    
    int startPosition = position;
    StringBuilder accum = new StringBuilder();
    Map pieces = new HashMap();
    
    final int dot = ".".codePointAt(0);
    
    for(int index = name.length() - 1; index >= 0; index--) {
      final int cp = name.codePointAt(index);
      if (Character.isWhitespace(cp)) continue;
      
      if (identifierChar.test(cp) || Character.toString(cp).equals("#")) {  // according to identifierChar #letter will break because # is puctuation
        accum.insert(0, Character.toChars(cp));
        // The offset of this character, counted back from position by its distance to the end of
        // name.
        startPosition = position - (name.length() - index);
        
      } else {
        
        // save previous part of the name
        if (startPosition >= 0) {
          final String saved = accum.toString();
          pieces.put(startPosition, saved);
          accum = new StringBuilder();
          // A value of -1 marks the current piece as already saved, so the save after the loop
          // skips it.
          startPosition = -1;
        }
        
        if (cp == dot) {
          continue;
        }
        
        else {
          break;
        }
      }
    }
    
    // save last saved part of the name
    if (startPosition >= 0) {
      final String saved = accum.toString();
      pieces.put(startPosition, saved);
    }
    
    final List keys = new ArrayList(pieces.keySet());
    Collections.sort(keys);
    PlainSegment result = null;
    for(int i = 0; i < keys.size(); i++) {
      final Integer key = (Integer) keys.get(i);
      final String piece = (String) pieces.get(key); 
      // Only the last, rightmost piece gets the identifier part of the text after the cursor.
      result = new PlainSegment(i == keys.size() - 1 ? piece + identifierPrefix(prefix) : piece, key, result);
    }
    
    return result;
  }
  

  /**
   * Walks tokens leftward from current, using only each token's text before position, and returns
   * null when a dot is the leftmost thing scanned.
   */
  public static NameChain fromTokens(CommonTokenStream stream, Token current, int position) {
    
    int startPosition = position;
    String name = "";
    
    Map pieces = new HashMap();
    
    boolean endedWithDot = false;
    
    for(int index = current.getTokenIndex(); index >= 0; index--) {
      final Token t = stream.get(index);
      final String lpart = TokenUtils.textBefore(t, position);
      
      // A type-133 token ends the current piece without stopping the scan, and it clears any
      // pending dot.
      if (t.getType() == 133) {
        if (!name.isEmpty()) {
          pieces.put(startPosition, name);
          name = "";
        }
        endedWithDot = false;
      }
      
      else if (lpart.chars().allMatch(identifierChar) || lpart.equals("#")) { // according to identifierChar #letter will break because # is puctuation
        // allMatch is true for an empty lpart, so a token with no text before position counts as
        // part of the name and only moves startPosition to its start.
        name = lpart + name;
        startPosition = t.getStartIndex();
        endedWithDot = false;
        
      } else {
        
        // save previous part of the name
        if (startPosition >= 0 && !pieces.containsKey(startPosition)) {
          // containsKey keeps a piece already flushed at this offset, e.g. by a type-133 token,
          // from being overwritten with an empty name.
          pieces.put(startPosition, name);
          startPosition = -1;
          name = "";
        }
        
        if (lpart.equals(".")) {
          endedWithDot = true;
          continue;
          
        } else {
          break;
        }
      }
    }
    
    // save last saved part of the name
    if (startPosition >= 0 && !pieces.containsKey(startPosition)) {
      pieces.put(startPosition, name);
    }
    
    final List keys = new ArrayList(pieces.keySet());
    Collections.sort(keys);
    PlainSegment result = null;
    if (!endedWithDot) {

      // The text after position in current becomes the last piece's suffix, and whitespace-only
      // text becomes empty.
      String prefix = TokenUtils.textAfter(current, position);
      if (prefix.isBlank() && prefix.length() != 0) {
        prefix = "";
        
      } else if (prefix.isEmpty() && stream.size() - 1 > current.getTokenIndex() + 1) {
        // With nothing after the cursor in this token, the prefix is borrowed from the next token:
        // all of its text if it is type 131, otherwise its leading identifier characters. This
        // requires more than one token after current.
        final Token next = stream.get(current.getTokenIndex() + 1);
        final String nextName = next.getText();
        if (next.getType() == 131) {
          prefix = nextName;
        }
        else {
          prefix = identifierPrefix(next.getText()); 
        }

      }
      
      for(int i = 0; i < keys.size(); i++) {
        final Integer key = (Integer) keys.get(i);
        final String piece = (String) pieces.get(key); 
        result = new PlainSegment(i == keys.size() - 1 ? piece + prefix : piece, key, result);
      }
    }
    
    return result;
  }

  /**
   * Delegates to resolveContext, which gives null for an unhandled context type or when a cursor
   * guard fails.
   */
  public static NameChain fromContext(ParserRuleContext context, int position) {
    return resolveContext(context, position);
  }
  
  
  /**
   * Descends along first rule-context children from the root until one of them resolves;
   * Integer.MAX_VALUE disables every cursor guard, and any exception is logged and turned into
   * null.
   */
  public static NameChain fromRoot(RootContext context) {
    
    NameChain result = null;
    
    try {
      ParserRuleContext iter0 = context;
      while (iter0 != null && result == null) {
        iter0 = iter0.getRuleContext(ParserRuleContext.class, 0);
        if (iter0 != null) {
          result = resolveContext(iter0, Integer.MAX_VALUE);
        }
      }

    } catch (Exception exc) {
      Logger.warn("Failed to extract component from the given context: " + context.getText(), exc);
      return null;
    }
    
    return result;
  }
  

  
  /**
   * Returns the leading run of identifier characters: "bar(x" gives "bar" and "(x" gives "".
   */
  private static String identifierPrefix(String name) {
    StringBuilder accum = new StringBuilder();
    for(int i = 0; i < name.length() && identifierChar.test(name.codePointAt(i)); i++) {
      accum.append(name.charAt(i));
    }
    return accum.toString();
  }
  
    
  /**
   * Wrapper contexts (target, subject, group, bracket group) defer to their parent, name-building
   * contexts get their own builder, and any other type gives null.
   */
  private static NameChain resolveContext(ParserRuleContext context, int position) {
    
    NameChain result = null;
    
    if (context instanceof TargetContext | context instanceof SubjectContext ) {
      
      result = resolveContext(context.getParent(), position);
      
      
    } else if (context instanceof GroupContext) {
      
      result = resolveContext(context.getParent(), position);
      
    } else if (context instanceof BracketGroupContext) {
      
      result = resolveContext(context.getParent(), position);
      
    } else if (context instanceof IdentifierContext) {
      
      result = fromIdentifier(  (IdentifierContext) context, position);
      
    } else if (context instanceof MemberAccessContext) {
      
      result = fromMemberAccess((MemberAccessContext) context, position);
      
    } else if (context instanceof NameContext) {
      
      result = fromNameSegment( (NameContext) context, position);
      
    } else if (context instanceof ArrayAccessContext) {
      
      result = fromArrayAccess( (ArrayAccessContext) context, position);
      
    } else if (context instanceof CallContext) {

      result = fromCall(        (CallContext) context, position);
      
    } else if (context instanceof TrailingContext) {

      result = fromTrailing(    (TrailingContext) context, position);
      
    }
    
    return result;
  }


  
  /**
   * Works on the raw characters of the input stream, starting just left of the subject's first
   * token, and resolves only a bare identifier (one child) with the cursor at or past its start.
   * Example: source "a.b" with subject token "b" at 2 gives pieces 0 -> "a" and 2 -> "b", so the
   * chain is a@0 then b@2.
   */
  private static NameChain fromIdentifier(IdentifierContext idx, int position) {
    
    NameChain result = null;
    
    if (idx.getChildCount() == 1 && position >= idx.getStart().getStartIndex()) {
      Token startToken = startToken(idx.subject());
      
      CharStream stream = startToken.getInputStream();
      String name = startToken.getText();
      int startPosition = startToken.getStartIndex();
      Map pieces = new HashMap();
      boolean endedWithDot = false;
      
      for(int index = startToken.getStartIndex() - 1; index >= 0; index--) {
        String part = stream.getText(new Interval(index, index));
        
        // A space ends the name and cancels a pending dot, so " .b" yields just b. Any other
        // character that is not '.', '#' or an identifier character also ends it but leaves a
        // pending dot in place, which makes the result null, as for "(.b".
        if (part.equals(" ")) {
          endedWithDot = false;
          break;
        }
        
        else if (part.chars().allMatch(identifierChar) || part.equals("#")) { // according to identifierChar #letter will break because # is puctuation
          name = part + name;
          startPosition = index;
          endedWithDot = false;
          
        } else {
          
          // save previous part of the name
          if (startPosition >= 0 && !name.isEmpty()) {
            pieces.put(startPosition, name);
            name = "";
          }
          
          if (part.equals(".")) {
            endedWithDot = true;
            continue;
            
          } else {
            break;
          }
        }
      }
      
      // save last saved part of the name
      if (!name.equals("")) {
        // The leftmost piece is still in name when the scan stopped on a space or reached offset
        // 0.
        pieces.put(startPosition, name);
      }
      
      final List keys = new ArrayList(pieces.keySet());
      Collections.sort(keys);
      if (!endedWithDot) {
        PlainSegment prev = null;
        for(int i = 0; i < keys.size(); i++) {
          final Integer key = (Integer) keys.get(i);
          final String piece = (String) pieces.get(key); 
          prev = new PlainSegment(piece, key, prev);
        }
        result = prev;
      }
    }
    return result;
  }

  
  /**
   * Builds the receiver chain first and appends one segment for the member; with no receiver chain
   * the result is null. A type-30 token in the access prefixes '#' to the segment name and moves
   * its start one to the left, so a target token at 7 gives "#" plus its text at 6.
   */
  private static NameChain fromMemberAccess(MemberAccessContext ma, int position) {
    
    PlainSegment result = null;
    
    final NameChain parent = resolveContext(ma.receiver(), position);
    if (parent != null) {
      
      final TargetContext target = ma.target();
      TerminalNode dot = ma.getToken(18, 0);
      boolean hasHash = ma.getToken(30, 0) != null;
      
      if (target != null && position >= target.getStart().getStartIndex()) {

        final Token token = nodeStartToken(target);
        final int tokenPos = token.getStartIndex();
        final int resultPos = hasHash ? tokenPos - 1 : tokenPos;
        result = new PlainSegment(
            hasHash ? "#" + token.getText() : token.getText(), resultPos, parent);
        
      } else if (target != null && target.reference() != null && position > target.getStart().getStartIndex()) {
        
        final Token token = target.reference().getStart();
        final int tokenPos = token.getStartIndex();
        final int resultPos = hasHash ? tokenPos - 1 : tokenPos;
        result = new PlainSegment(
            hasHash ? "#" + token.getText() : token.getText(), resultPos, parent);

      } else if (position > dot.getSymbol().getStopIndex()) {

        // With no target, or the cursor left of it, but past the type-18 token, the segment is ""
        // (or "#") at the cursor.
        result = new PlainSegment(hasHash ? "#" : "", hasHash ? position - 1 : position, parent);

      }
    }
    
    return result;
  }


  /**
   * Does not append a segment: it rebuilds the receiver's PlainSegment as a MemberSegment with the
   * same name, offset and parent, carrying the member-name context. The result is null unless the
   * receiver resolves to a PlainSegment and the cursor is past the member name's start.
   */
  private static NameChain fromNameSegment(NameContext ns, int position) {
    
    MemberSegment result = null;
    
    final NameChain parent = resolveContext(ns.receiver(), position);
    if (parent instanceof PlainSegment) {
      final MemberNameContext member = ns.memberName();
      if (member != null && position > member.getStart().getStartIndex()) {
        final String name = parent.getName();
        final int startPosition = parent.getPosition();
        final NameChain ancestor = parent.getParent();
        result = new MemberSegment(name, startPosition, ancestor, member);
      }
    }
    
    return result;
  }

  
  /**
   * Same scheme as fromNameSegment, replacing the receiver's PlainSegment with an IndexedSegment
   * that holds the argument list.
   */
  private static NameChain fromArrayAccess(ArrayAccessContext aa, int position) {
    
    IndexedSegment result = null;
    
    final NameChain parent = resolveContext(aa.receiver(), position);
    if (parent instanceof PlainSegment) {
      final ArgumentListContext index = aa.argumentList();
      if (index != null  && position > index.getStart().getStartIndex()) {
        final String name = parent.getName();
        final int startPosition = parent.getPosition();
        final NameChain ancestor = parent.getParent();
        result = new IndexedSegment(name, startPosition, ancestor, index);
      }
    }
    
    return result;
  }

    
  /**
   * Starts a new chain with no parent: the Hashtag text joined to the subject's first token,
   * whatever the cursor. The result is null when either part is missing.
   */
  private static NameChain fromCall(CallContext ec, int position) {
    
    PlainSegment result = null;
    
    final Token start = startToken(ec.subject());
    final TerminalNode name = ec.Hashtag();
      
    if (start != null && name != null) {
      String fullName = name.getText() + start.getText();
      int fullNamePos = start.getStartIndex() - 1;  // one position before the subject, where the prefix token sits
      
      result = new PlainSegment(fullName, fullNamePos, null);
    }
    return result;
  }
  
  
  /**
   * Returns an EmptySegment at the cursor with no parent; the context's contents are not examined.
   */
  private static NameChain fromTrailing(TrailingContext e, int position) {
    return new EmptySegment(position, null);
  }

  
  /**
   * Returns the subject's first token, otherwise the null literal, boolean literal or first
   * keyword terminal of the reference, and null otherwise.
   */
  private static Token nodeStartToken(TargetContext target) {
    if (target.subject() != null) {
      return startToken(target.subject());
      
    } else if (target.reference() != null) {
      if (target.reference().NullLiteral() != null) {
        return target.reference().NullLiteral().getSymbol();
        
      } else if (target.reference().BooleanLiteral() != null) {
        return target.reference().BooleanLiteral().getSymbol();
        
      } else if (target.reference().keyword() != null) {
        final ParseTree terminal = target.reference().keyword().getChild(0);
        if (terminal instanceof TerminalNode) {
          return ((TerminalNode) terminal).getSymbol();
        }
      }
    }
    
    return null;
  }

    
  
  private static Token startToken(SubjectContext sc) {
    
    if (sc == null) return null;

    return sc.getStart();
  }

}
