/*
 * Exception for a host string that cannot be used. Its message falls back on a description of the
 * cause when none was given, and on "Unknown error" when both are blank.
 */
package app.utils.connman.model;

import org.apache.commons.lang3.StringUtils;

import app.utils.ExceptionMessages;

public class InvalidHostException extends Exception {
  public InvalidHostException(final String message) {
    super(message);
  }

  public InvalidHostException(final String message, final Throwable cause) {
    super(message, cause);
  }

  @Override
  public String getMessage() {
    String message = super.getMessage();
    if (StringUtils.isBlank(message)) {
      message = ExceptionMessages.describe(getCause());
    }
    return StringUtils.isBlank(message) ? "Unknown error" : message;
  }
}
