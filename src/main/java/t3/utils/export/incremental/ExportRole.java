/*
 * Two export sides, source and target, each carrying a lowercase description string.
 */
package t3.utils.export.incremental;

public enum ExportRole {
  SOURCE("source"),
  TARGET("target");

  private final String description;

  ExportRole(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
