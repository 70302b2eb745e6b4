/*
 * Thrown by callEngine and runOnEngine when the waiting thread is interrupted.
 */
package t3.utils.typescript;

public class TypeScriptInterruptedException extends TypeScriptException {

    public TypeScriptInterruptedException (String message, Throwable cause) {
        super(message, cause);
    }
}
