/*
 * Severity levels for a banner; BannerStrip maps each to a background colour.
 */
package t3.eldanex.gui.banner;

public enum AggregationBuilder {
  HINT, INFO, WARNING, ERROR;
}
