/*
 * Checks CompletionContext.create, which reads a parsed script at a cursor offset and reports the
 * dotted name being typed, the kind of the token there, a declaring keyword and the call whose
 * arguments hold the cursor.
 */
package t3.utils.completion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.junit.jupiter.api.Test;

import t3.utils.lang.grammar.parser.LangLexer;
import t3.utils.lang.grammar.parser.LangParser;

class CompletionContextTest {

  /**
   * Parses with the error listeners removed, so the unfinished inputs print no syntax errors, and
   * places the cursor at the end of the text, offset script.length().
   */
  private static CompletionContext at(String script) {
    final CommonTokenStream tokens = new CommonTokenStream(new LangLexer(CharStreams.fromString(script)));
    final LangParser parser = new LangParser(tokens);
    parser.removeErrorListeners();
    return CompletionContext.create(parser.root(), tokens, script.length());
  }

  private static List<String> names(NameChain chain) {
    return ((List<NameChain>) chain.getChain()).stream().map(NameChain::getName).collect(Collectors.toList());
  }

  @Test
  void dottedNameAtTheCursor() {
    assertEquals(List.of("db", "coll", "fi"), names(at("db.coll.fi").getNameChain()));
    // Inside the call's argument object the chain holds only the name being typed, not db or the
    // call before it.
    assertEquals(List.of("na"), names(at("db.getCollection('x').find({na").getNameChain()));
  }

  @Test
  void stringLiteralsAreCompletedAsDottedNames() {
    final CompletionContext context = at("db.c.find({\"a.b");
    assertEquals(TokenKind.UnterminatedDoubleQuoteStringLiteral, context.getKind());
    assertNotNull(context.getNameChain());
  }

  @Test
  void commentsAreNotCompletable() {
    assertNull(at("// db.c").getNameChain());
  }

  @Test
  void declaredNameIsFound() {
    assertEquals("var", at("var x").getDeclarationToken().getText());
    assertNull(at("x").getDeclarationToken());
  }

  @Test
  void callSiteCountsTheArguments() {
    final CallSite site = at("find({a: 1}, {b").getCallSite();
    assertEquals(AccessKind.FunctionCall, site.getAccessKind());
    // The argument index counts from zero, so a cursor in the second argument gives 1.
    assertEquals(1, site.getArgIndex());
  }
}
