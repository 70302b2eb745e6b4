package t3.utils.completion;

/**
 * The delimiters a call site records between its opener and the cursor.
 */
public enum DelimiterKind {
  Brace, Bracket, Parenthesis, Colon, Comma
}
