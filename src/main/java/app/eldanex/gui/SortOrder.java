/*
 * Two sort orders whose toString gives the display label; fromString maps a label back, for
 * example "Reverse order" gives REVERSE.
 */
package app.eldanex.gui;

enum SortOrder {
	NATURAL("Natural order"),
  REVERSE("Reverse order");

  private final String displayValue;

  private SortOrder(String displayValue) {
    this.displayValue = displayValue;
  }

  @Override
  public String toString() {
    return displayValue;
  }

  public static SortOrder fromString(String text) {
  	if(NATURAL.toString().equals(text)) return NATURAL;
  	if(REVERSE.toString().equals(text)) return REVERSE;
  	// Any other text, including null or a different casing, yields null rather than throwing.
  	return null;
  }

}
