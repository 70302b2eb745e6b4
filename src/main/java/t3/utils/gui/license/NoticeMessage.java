package t3.utils.gui.license;

/**
 * A message shown in a license notice with the style of its severity.
 */
class NoticeMessage {
  final String text;
  final Severity severity;

  NoticeMessage(String text, Severity severity) {
    this.text = text;
    this.severity = severity;
  }
}
