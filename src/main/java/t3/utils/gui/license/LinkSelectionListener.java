/*
 * Opens the anchors clicked inside a notice body's Link widget by passing that widget to
 * SwtUtils.openLink; the stored panel is not read.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.SwtUtils;

class LinkSelectionListener extends SelectionAdapter {
  final LicenseNoticePanel panel;
  final Link link;

  LinkSelectionListener(LicenseNoticePanel panel, Link link) {
    this.panel = panel;
    this.link = link;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    SwtUtils.openLink(link);
  }
}
