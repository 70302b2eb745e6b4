/*
 * Passes show, remove and contains on to another SettingsRegistry. Listener and refresh calls fall
 * to the interface's empty defaults and do not reach the delegate.
 */
package t3.eldanex.gui.banner;

class DataPanel
  implements SettingsRegistry {

  
  DataPanel(SettingsRegistry delegate) {
    this.delegate = delegate;
  }
  final SettingsRegistry delegate;

  @Override
  public void show(BannerMessage message) {
    this.delegate.show(message);
  }

  @Override
  public void remove(MessageId message) {
    this.delegate.remove(message);
  }

  @Override
  public boolean contains(MessageId id) {
    return this.delegate.contains(id);
  }
}
