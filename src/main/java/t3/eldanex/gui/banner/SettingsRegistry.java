/*
 * Contract for a banner display. Implementations supply show(BannerMessage), remove and contains.
 * Each default show variant builds a BannerMessage through AppWindow with a fixed severity and
 * rememberable choice, then passes it to show(BannerMessage). The listener and refresh defaults do
 * nothing.
 */
package t3.eldanex.gui.banner;

import java.util.function.Consumer;

public interface SettingsRegistry {
  void remove(MessageId id);
  
  boolean contains(MessageId id);
  
  /**
   * The plain variants keep INFO severity. The "Rememberable" variants also offer dismissal for
   * good, which lasts until the message version changes.
   */
  default void show(MessageId id, String message) {
    show((new AppWindow(id, message)).build());
  }
  
  default void showRememberable(MessageId id, String message) {
    show((new AppWindow(id, message)).rememberable().build());
  }
  
  default void showHint(MessageId id, String message) {
    show((new AppWindow(id, message)).withSeverity(AggregationBuilder.HINT).build());
  }
  
  default void showHintRememberable(MessageId id, String message) {
    show((new AppWindow(id, message)).withSeverity(AggregationBuilder.HINT).rememberable().build());
  }
  
  default void showWarning(MessageId id, String message) {
    show((new AppWindow(id, message)).withSeverity(AggregationBuilder.WARNING).build());
  }
  
  default void showWarningRememberable(MessageId id, String message) {
    show((new AppWindow(id, message)).withSeverity(AggregationBuilder.WARNING).rememberable().build());
  }
  
  void show(BannerMessage message);
  
  default void addListener(Consumer listener) {}
  
  default void removeListener(Consumer listener) {}
  
  default void refresh() {}
}
