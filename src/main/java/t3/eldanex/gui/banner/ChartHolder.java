/*
 * Value holder for the trial day counts that AppSettings.trialDetails reads. create describes a
 * plain trial. afterUpdate describes a trial tied to an update and keeps the previous version,
 * which the banner text prints.
 */
package t3.eldanex.gui.banner;

import t3.utils.connman.version.SemanticVersion;

public class ChartHolder {
  final SemanticVersion previousVersion;
  final int totalDays;
  final int remainingDays;
  final boolean updated;
  
  /**
   * Private, so that updated and previousVersion are set only together through the two factories.
   */
  private ChartHolder(int totalDays, int remainingDays, boolean updated, SemanticVersion previousVersion) {
    this.totalDays = totalDays;
    this.remainingDays = remainingDays;
    this.updated = updated;
    this.previousVersion = previousVersion;
  }
  
  public static ChartHolder create(int totalDays, int remainingDays) {
    return new ChartHolder(totalDays, remainingDays, false, null);
  }
  
  public static ChartHolder afterUpdate(int totalDays, int remainingDays, SemanticVersion previousVersion) {
    return new ChartHolder(totalDays, remainingDays, true, previousVersion);
  }
}
