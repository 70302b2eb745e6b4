/*
 * Notice message levels, which the panel maps onto NotificationStyle values.
 */
package t3.utils.gui.license;

enum Severity {
  INFO, WARNING, ERROR
}
