/*
 * Lists the kinds of tab that can host the query code widget; each display name is sent to
 * analytics when the language changes.
 */
package t3.eldanex.gui.querycode;

public enum TabKind {
  COLLECTION_TAB("Collection tab"),
  INTELLI_SHELL("IntelliShell tab"),
  SQL_TAB("SQL tab"),
  AGGREGATION_EDITOR("Aggregate tab"),
  QUERY_PROFILER("Query profiler tab");

  private final String tabName;

  TabKind(String name) {
    tabName = name;
  }

  public String getTabName() {
    return tabName;
  }
}
