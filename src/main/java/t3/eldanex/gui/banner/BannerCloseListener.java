/*
 * Selection listener for the close button on a BannerStrip. It logs the dismissal of the message
 * now on screen to analytics, then calls dismiss with analyticsOnly set, so nothing is saved to
 * preferences and the same banner can be queued again. With no message queued it does nothing.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.analytics.Analytics;

class BannerCloseListener
  extends SelectionAdapter
{
  final BannerStrip view;

  BannerCloseListener(BannerStrip view) {
    super();
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e)
  {
    BannerMessage msg = this.view.currentMessage();
    if (msg == null) return; 
    Analytics.INSTANCE.logInAppBannerDismissed(msg.getId().toString(), msg.getMessage());
    this.view.dismiss(true);
  }
}
