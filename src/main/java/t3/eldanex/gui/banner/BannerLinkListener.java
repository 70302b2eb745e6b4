package t3.eldanex.gui.banner;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Hands a clicked link of the banner message to the banner's listeners; a dismissable banner,
 * which has no close button, also drops the message.
 */
class BannerLinkListener extends SelectionAdapter
{
  final BannerStrip view;
  final boolean dismissable;

  BannerLinkListener(BannerStrip view, boolean dismissable) {
    this.view = view;
    this.dismissable = dismissable;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    for (Consumer listener : this.view.listeners)
      listener.accept(e.text);
    if (this.dismissable)
      this.view.dismiss(true);
  }
}
