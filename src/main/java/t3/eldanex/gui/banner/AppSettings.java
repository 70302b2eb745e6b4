/*
 * Static factory methods that write the text of specific banners and build each one into a
 * BannerMessage through an AppWindow builder, setting its severity and whether it can be dismissed
 * for good. The license banners choose wording from flags on a DatedLicense, and
 * licenseLinkSentence picks a renewal link for them. The trial banner reads its day counts from a
 * ChartHolder. The class holds no state, and only taskSchedulingPromo can return null.
 */
package t3.eldanex.gui.banner;

import t3.common.license.DatedLicense;
import t3.common.license.License;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.ApplicationLinks;
import app.utils.TextUtils;

public class AppSettings {
  
  /**
   * Both byte counts are formatted with TextUtils.formatBytes and joined as "used of capacity".
   * The application name fills both %1$s slots. The result is a WARNING banner that is not
   * rememberable.
   */
  public static BannerMessage lowMemory(long used, long capacity) {
    String howMuch = String.format("%1$s of %2$s", new Object[] { TextUtils.formatBytes(Long.valueOf(used)), 
          TextUtils.formatBytes(Long.valueOf(capacity)) });
    String message = String.format("%1$s is running out of available memory (%2$s). Please consider closing tabs or to cancel running operations. You may also try to %3$s that will be available to %1$s.", new Object[] { AppInfo.getName(), howMuch, ApplicationLinks.INCREASE_MEMORY.toLink("increase the maximum amount of memory") });
    return (new AppWindow(MessageId.CRITICAL_MEMORY_USAGE, message)).withSeverity(AggregationBuilder.WARNING).build();
  }

  
  /**
   * Puts a sentence naming the edition's display string in front of the trial details. The banner
   * is rememberable and keeps the default INFO severity.
   */
  public static BannerMessage boostedByTrial(ChartHolder data, Edition edition) {
    String baseMessage = "You are running Studio 3T " + edition.displayString() + ". ";
    String details = baseMessage + trialDetails(data, edition);
    return (new AppWindow(MessageId.LICENSE_BOOSTED_BY_TRIAL, details)).rememberable().build();
  }

  
  /**
   * Builds one sentence in three choices. The opening depends on updated, and then previousVersion
   * must be non-null for toString. "left" appears only when some days are used up. The premium
   * target depends on the edition. Example: totalDays 14, remainingDays 10, not updated, a
   * non-CORE edition gives "You also have 10 days left of free access to explore the premium
   * features of the Ultimate edition."
   */
  private static String trialDetails(ChartHolder data, Edition edition) {
    String message = "";
    if (data.updated) {
      
      message = message + "Because you updated to version " + data.previousVersion.toString() + ", you ";
    } else {
      
      message = message + "You ";
    } 
    message = message + "also have ";
    // When remainingDays is not below totalDays the trial is untouched, so "left" is dropped: 14
    // of 14 reads "also have 14 days of free access".
    if (data.remainingDays < data.totalDays) {
      
      message = message + daysText(data.remainingDays) + " left ";
    } else {
      
      message = message + daysText(data.remainingDays) + " ";
    } 
    message = message + "of free access to explore the premium features of ";
    
    if (edition == Edition.CORE) {
      
      message = message + "Pro and Ultimate editions.";
    } else {
      
      message = message + "the Ultimate edition.";
    } 
    return message;
  }
  
  /**
   * A value of 1 gives "one day", zero or a negative value gives "less than one day", and any
   * other value gives "N days", so 5 reads "5 days".
   */
  private static String daysText(int daysLeft) {
    if (daysLeft == 1)
      return "one day"; 
    if (daysLeft <= 0) {
      return "less than one day";
    }
    return daysLeft + " days";
  }

  
  /**
   * The banner is always ERROR. isLicense only chooses which help page the "How to get a license?"
   * link points to.
   */
  public static BannerMessage trialEndingToday(boolean isLicense) {
    String message = "Your full access free trial will expire in less than 24 hours.";
    if (isLicense) {
      message = message + " " + ApplicationLinks.TRIAL_LICENSE_HELP.toLink("How to get a license?");
    } else {
      message = message + " " + ApplicationLinks.LICENSE_HELP.toLink("How to get a license?");
    } 
    return (new AppWindow(MessageId.TRIAL_ENDING_TODAY, message)).withSeverity(AggregationBuilder.ERROR).build();
  }

  
  /**
   * The checks run in order, so a license that allows offline use gets the Project License wording
   * even if it is also perpetual. A perpetual license without offline use reads as expired, and
   * any other license as an ended update period.
   */
  public static BannerMessage updatePeriodEnded(DatedLicense license) {
    String message = "";
    if (license.isOfflineAllowed()) { message = "Your Project License has now ended."; }
    
    else if (license.isPerpetualLicense()) { message = "Your license has now expired."; }
    
    else { message = "Your update period has now ended."; }
    
    message = message + " " + licenseLinkSentence(license);
    return (new AppWindow(MessageId.UPDATE_PERIOD_ENDED, message)).withSeverity(AggregationBuilder.ERROR).build();
  }

  
  /**
   * The wording comes from isPerpetualLicense and isOfflineAllowed, and the timing from daysLeft.
   * Below 1 reads "in less than 24 hours" and makes the banner ERROR. 1 reads "tomorrow", and 2 to
   * 13 are counted in days. 14 or more are whole weeks by integer division, so 20 reads "in 2
   * weeks".
   */
  public static BannerMessage registeredExpiringSoon(DatedLicense license, int daysLeft) {
    String temp = "";
    boolean urgent = false;
    if (license.isPerpetualLicense()) {
      if (license.isOfflineAllowed()) {
        temp = temp + "Your Project License will come to an end ";
      } else {
        temp = temp + "Your license will expire ";
      } 
    } else {
      temp = temp + "Your update period will end ";
    } 
    if (daysLeft < 1) {
      urgent = true;
      temp = temp + "in less than 24 hours.";
    } else if (daysLeft < 2) {
      temp = temp + "tomorrow.";
    } else if (daysLeft < 14) {
      temp = temp + "in " + daysLeft + " days.";
    } else {
      temp = temp + "in " + (daysLeft / 7) + " weeks.";
    } 
    // Only non-perpetual licenses get this extra sentence, and they also become rememberable
    // below.
    if (!license.isPerpetualLicense()) {
      temp = temp + " You will not be able to benefit from further software updates after your update period has ended.";
    }
    temp = temp + " " + licenseLinkSentence(license);
    AppWindow window = new AppWindow(MessageId.REGISTERED_LICENSE_EXPIRING_SOON, temp);
    // The builder is changed in place, so the later rememberable call still affects the same
    // message before build.
    window.withSeverity(urgent ? AggregationBuilder.ERROR : AggregationBuilder.INFO);
    if (!license.isPerpetualLicense()) {
      window.rememberable();
    }
    return window.build();
  }

  
  /**
   * This tests isPerpetual, a different flag from the isPerpetualLicense the callers branch on.
   * When isPerpetual is set, the link sentence is empty.
   */
  private static String licenseLinkSentence(DatedLicense license) {
    if (license.isPerpetual()) {
      return "";
    }

    
    // The first matching flag wins: trial-only comes before offline-allowed, which comes before
    // the edition checks. A license that matches none of them falls back to the general renewal
    // link.
    ApplicationLinks link;
    if (license.isTrialOnly()) {
      link = ApplicationLinks.TRIAL_RENEWAL; 
    } else if (license.isOfflineAllowed()) {
      link = ApplicationLinks.PROJECT_LICENSE_PRICING; 
    } else if (license.isCore()) {
      link = ApplicationLinks.CORE_RENEWAL; 
    } else if (license.isPro()) {
      link = ApplicationLinks.PRO_RENEWAL; 
    } else if (license.isEnterprise()) {
      link = ApplicationLinks.ENTERPRISE_RENEWAL; 
    } else {
      link = ApplicationLinks.LICENSE_RENEWAL;
    }
    String message = "Please visit " + link.toLink();
    // Offline-allowed licenses are sent to pricing for annual or another 90-day license instead of
    // renewal.
    if (license.isOfflineAllowed()) {
      message = message + " to see pricing for our annual licenses or for another 90-day Project License.";
    } else {
      message = message + " to renew your license.";
    } 
    return message;
  }

  
  /**
   * A plain INFO notice that is not rememberable, with fixed text.
   */
  public static BannerMessage backgroundDownloadStarted() {
    return (new AppWindow(MessageId.UPDATE_BACKGROUND_DOWNLOAD, "The update is now downloading in the background. You will receive a notification when the download completes.")).build();
  }

  
  public static BannerMessage downloadAlreadyInProgress() {
    return (new AppWindow(MessageId.UPDATE_ALREADY_DOWNLOADING, "A new update is already downloading in the background. You will receive a notification when the download completes.")).build();
  }

  
  /**
   * Returns null when the license is none of core, pro or enterprise. Callers must check for null,
   * because BannerStrip.show reads the message text. Core is tested first, so a license that also
   * reports pro gets the core text.
   */
  public static BannerMessage taskSchedulingPromo(License license) {
    String text = null;
    if (license.isCore()) {
      text = "NEW: Task Scheduler is now available with your Basic license. Schedule your first import or export by clicking on \"Tasks\" in the toolbar.";
    } else if (license.isPro()) {
      text = "NEW: Task Scheduler is now available with your Pro license. Schedule your first import, export or data comparison by clicking on \"Tasks\" in the toolbar.";
    } else if (license.isEnterprise()) {
      text = "Don\u2019t forget - you can always schedule imports, exports, SQL migrations, Reschema and data masking jobs, and more by clicking on \"Tasks\" in the toolbar.";
    } 
    if (text != null) {
      return (new AppWindow(MessageId.TASK_SCHEDULING_PROMOTION, text)).rememberable().build();
    }
    return null;
  }

  
  /**
   * A rememberable INFO banner whose text carries its own anchor markup for the banner's Link
   * widget.
   */
  public static BannerMessage customerSurvey() {
    return (new AppWindow(MessageId.SUMMER_SURVEY_PROMOTION_2024, "<a href=\"studio3t-action://launchSurveyWebpage\">Take our Studio 3T Customer Survey</a> for a chance to win the world's finest earbud headphones, the Bose QuietComfort Ultra Earbuds. It should take less than five minutes, and your feedback would help us improve your Studio 3T experience. Thank you very much in advance \u2013 and best of luck!"))
      .rememberable().build();
  }

  
  /**
   * A rememberable WARNING banner. Once it is dismissed for good, the stored version keeps it
   * hidden while the message version stays the same.
   */
  public static BannerMessage oracleChangeNotice() {
    String message = "Oracle connections have changed in Studio 3T 2023.4. Please verify the Oracle version in <a href=\"studio3t-action://openSqlConnectionManager\">SQL Connections</a>.";
    return (new AppWindow(MessageId.ORACLE_CHANGE, message)).rememberable().withSeverity(AggregationBuilder.WARNING).build();
  }

  
  /**
   * A rememberable INFO banner. Its anchor markup lets the user start email verification from the
   * banner.
   */
  public static BannerMessage teamSharingEmailVerification() {
    String message = "In order to use Team Sharing, you have to verify your email address. <a href=\"studio3t-action://verifyEmailAddress\">Click here</a> to verify your email address now.";
    return (new AppWindow(MessageId.TEAM_SHARING_EMAIL_VERIFICATION, message)).rememberable().withSeverity(AggregationBuilder.INFO).build();
  }
}
