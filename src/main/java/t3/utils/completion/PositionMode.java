/*
 * Selects whether a context lookup wants the context exactly at the cursor or the closest one to
 * its left.
 */
package t3.utils.completion;

public enum PositionMode {

  ClosestToTheLeft,
  ExactPosition
}
