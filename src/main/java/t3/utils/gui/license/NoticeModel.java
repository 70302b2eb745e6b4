package t3.utils.gui.license;

/**
 * What LicenseNoticePanel shows for one license: a title, a body (link markup allowed), an
 * optional header action, whether the license is in force (disabled ones are greyed out) and an
 * optional severity message.
 */
class NoticeModel {
  final String title;
  final String body;
  final NoticeAction action;
  final boolean enabled;
  final NoticeMessage message;

  NoticeModel(String title, String body, NoticeAction action, boolean enabled, NoticeMessage message) {
    this.title = title;
    this.body = body;
    this.action = action;
    this.enabled = enabled;
    this.message = message;
  }
}
