/*
 * Mouse handler for the "(don't show again)" text. On any mouse press while a message is shown, it
 * logs the dismissal, then calls dismiss with analyticsOnly false. That stores the message's id
 * and version, so a rememberable banner stays hidden for that version.
 */
package t3.eldanex.gui.banner;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import t3.utils.analytics.Analytics;

class DismissMouseListener
  extends MouseAdapter {
  
  final BannerStrip view;
  
  DismissMouseListener(BannerStrip view) {
    this.view = view;
  }

  
  public void mouseDown(MouseEvent e) {
    BannerMessage msg = this.view.currentMessage();
    if (msg != null) {
      Analytics.INSTANCE.logInAppBannerDismissed(msg.getId().toString(), msg.getMessage());
      this.view.dismiss(false);
    } 
  }
}
