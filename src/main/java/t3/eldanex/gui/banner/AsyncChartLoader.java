/*
 * A DatedLicense whose only settable parts are four boolean flags, each changed through a chaining
 * with-method. The other members return constants: null for the visitor, descriptive and status
 * members, false for isSubscription, and a core-only edition set. The license banners in
 * AppSettings branch on isPerpetualLicense, isPerpetual, isTrialOnly and isOfflineAllowed, which
 * this class controls.
 */
package t3.eldanex.gui.banner;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.DatedLicense;
import t3.common.license.LicenseVisitor;
import t3.common.license.StatusInfo;
import app.utils.Edition;

class AsyncChartLoader implements DatedLicense {

  /**
   * Returns null without calling the visitor, so code that uses a visitor gets no result.
   */
  @Override
  public <T> T accept(LicenseVisitor<T> licenseVisitor) {
    return null;
  }

  @Override
  public EnumSet<Edition> getEditions() {
    return EnumSet.of(Edition.CORE);
  }

  @Override
  public String toCrashReportEditionFieldText() {
    return null;
  }

  @Override
  public StatusInfo<?> getStatus() {
    return null;
  }

  @Override
  public LocalDate getValidUntil() {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getDisplayInfoString() {
    return null;
  }
  /**
   * Starts true while the other flags start false, so a new instance reads as a perpetual license
   * with no trial or offline use.
   */
  private boolean perpetualLicense = true;

  @Override
  public boolean isPerpetualLicense() {
    return this.perpetualLicense;
  }

  
  public AsyncChartLoader withPerpetualLicense(boolean value) {
    this.perpetualLicense = value;
    return this;
  }
  
  private boolean trialOnly = false;

  @Override
  public boolean isTrialOnly() {
    return this.trialOnly;
  }

  
  public AsyncChartLoader withTrialOnly(boolean value) {
    this.trialOnly = value;
    return this;
  }
  private boolean perpetual = false;

  @Override
  public boolean isPerpetual() {
    return this.perpetual;
  }

  
  public AsyncChartLoader withPerpetual(boolean value) {
    this.perpetual = value;
    return this;
  }
  private boolean offlineAllowed = false;

  @Override
  public boolean isOfflineAllowed() {
    return this.offlineAllowed;
  }

  
  public AsyncChartLoader withOfflineAllowed(boolean value) {
    this.offlineAllowed = value;
    return this;
  }


  @Override
  public boolean isSubscription() {
    return false;
  }
}
