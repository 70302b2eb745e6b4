package t3.utils.gui.license;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.images.IconName;

/**
 * Header button of a license notice. The handler gets the notice panel, the parent for any dialog
 * it opens. The icon may be null.
 */
class NoticeAction {
  final String description;
  final IconName icon;
  final Consumer<Composite> handler;

  NoticeAction(String description, IconName icon, Consumer<Composite> handler) {
    this.description = description;
    this.icon = icon;
    this.handler = handler;
  }
}
