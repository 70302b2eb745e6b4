/*
 * Checked exception carrying only a message; it can be constructed only within its package.
 */
package app.utils;

public class ValidationException extends Exception {
    ValidationException(String message) {
        super(message);
    }
}
