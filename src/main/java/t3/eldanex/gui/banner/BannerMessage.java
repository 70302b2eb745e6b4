/*
 * Holds one banner's fixed id and text, plus three package-private settings (severity, version and
 * rememberable) that AppWindow writes after construction. The defaults are INFO, the running
 * application's version, and not rememberable. BannerStrip compares the version against stored
 * preferences to decide whether a rememberable banner is shown.
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Preconditions;

import app.utils.AppInfo;
import t3.utils.connman.version.SemanticVersion;

public class BannerMessage {
  private final MessageId id;
  private final String message;
  AggregationBuilder severity;
  SemanticVersion version;
  boolean rememberable;
  
  /**
   * The defaults are set before the checks, and a null id or text throws a NullPointerException.
   */
  BannerMessage(MessageId id, String message) {
    this.severity = AggregationBuilder.INFO;
    this.version = AppInfo.getCurrentVersion();
    this.rememberable = false;
    Preconditions.checkNotNull(id);
    Preconditions.checkNotNull(message);
    this.id = id;
    this.message = message;
  }
  
  public AggregationBuilder getSeverity() {
    return this.severity;
  }
  
  public SemanticVersion getVersion() {
    return this.version;
  }
  
  public MessageId getId() {
    return this.id;
  }
  
  public String getMessage() {
    return this.message;
  }
  
  public boolean isRememberable() {
    return this.rememberable;
  }
}
