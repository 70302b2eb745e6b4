/*
 * Maps severity levels to the display strings Warning, Error and Message and back. fromText treats
 * any other string as WARNING, and a null string makes the switch throw NullPointerException.
 */
package t3.utils.typescript;

/**
 * TypeScript message severity levels.
 */
public enum Severity {

        WARNING("Warning"),
        ERROR("Error"),
        MESSAGE("Message");

        private final String text;

        Severity (String text) {
            this.text = text;
        }

        public String getText () {
            return text;
        }

        public static Severity fromText (String text) {
            switch (text) {
                case "Warning":
                    return WARNING;
                case "Error":
                    return ERROR;
                case "Message":
                    return MESSAGE;
                default:
                    return WARNING;
            }
        }
    }
