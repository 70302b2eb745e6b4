/*
 * Tells whether a call site opens with a Parenthesis (FunctionCall) or a Bracket (IndexAccess)
 * delimiter.
 */
package t3.utils.completion;

public enum AccessKind {
  FunctionCall, IndexAccess
}
