/*
 * Restore conflict strategies, each carrying the sentence shown to the user. The dialog's combo
 * offers only the first three; ABORT is never listed there.
 */
package app.history.ui;

public enum ConflictStrategy {
  OVERWRITE_EXISTING_DOCUMENTS("Overwrite existing documents"),
  SKIP_CONFLICTED_DOCUMENTS("Discard documents from Collection History"),
  ALWAYS_INSERT_AS_NEW_DOCUMENTS("Insert as new documents"),
  ABORT("Abort if _id already exists");

  private final String longDescription;

  ConflictStrategy(String longDescription) {
    this.longDescription = longDescription;
  }

  public String toLongDescription() {
    return longDescription;
  }

  /**
   * Returns the long description, so any widget that renders the constant with toString shows the
   * user-facing sentence.
   */
  @Override
  public String toString() {
    return toLongDescription();
  }
}
