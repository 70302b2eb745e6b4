/*
 * An unchecked exception with only a default constructor, so it carries no message or cause.
 */
package convert.veltavio;

public class SqlRuntimeException extends RuntimeException {
}
