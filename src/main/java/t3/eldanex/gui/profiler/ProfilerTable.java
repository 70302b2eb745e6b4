/*
 * Tells a DocumentsPanel which of the two profiler tables it backs.
 */
package t3.eldanex.gui.profiler;

public enum ProfilerTable {
  GROUP_BY_TABLE,
  RESULTS_TABLE
}
