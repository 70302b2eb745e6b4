package t3.eldanex.mongodb.query.builder.projection;

/**
 * What a projection does with a field: include or exclude it, return a slice of its array, or a
 * projection document of the user's own.
 */
public enum ProjectionMode {
  INCLUDE("include"),
  EXCLUDE("exclude"),
  SLICE("slice"),
  CUSTOM("custom");

  private final String label;

  ProjectionMode(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
