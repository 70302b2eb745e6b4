package t3.utils.completion;

/**
 * What the cursor stands in: code, or a string literal with or without its closing quote.
 */
public enum TokenKind {
  Code,
  TerminatedDoubleQuoteStringLiteral,
  TerminatedSingleQuoteStringLiteral,
  UnterminatedDoubleQuoteStringLiteral,
  UnterminatedSingleQuoteStringLiteral
}
