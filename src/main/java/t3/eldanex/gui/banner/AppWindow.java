/*
 * A single-use builder for BannerMessage. The constructor creates the message with its defaults.
 * rememberable and the with-methods change fields on it and return the builder for chaining. build
 * hands the message out and clears the builder's field.
 */
package t3.eldanex.gui.banner;

import com.google.common.base.Preconditions;

import t3.utils.connman.version.SemanticVersion;

public class AppWindow {
  private BannerMessage message;
  
  public AppWindow(MessageId id, String message) {
    this.message = new BannerMessage(id, message);
  }
  
  /**
   * Clearing the field makes the builder single-use, so any setter called after build throws a
   * NullPointerException.
   */
  public BannerMessage build() {
    BannerMessage msg = this.message;
    this.message = null;
    return msg;
  }
  
  public AppWindow rememberable() {
    this.message.rememberable = true;
    return this;
  }
  
  public AppWindow withVersion(SemanticVersion version) {
    // A null version or severity is rejected here, before the message's field is touched.
    Preconditions.checkNotNull(version);
    this.message.version = version;
    return this;
  }
  
  public AppWindow withSeverity(AggregationBuilder severity) {
    Preconditions.checkNotNull(severity);
    this.message.severity = severity;
    return this;
  }
}
