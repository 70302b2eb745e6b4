/*
 * Unchecked IllegalArgumentException subtype that carries only a message.
 */
package t3.utils.plan.ui;

public class InvalidPlanException extends IllegalArgumentException {

    public InvalidPlanException(String s) {
        super(s);
    }

}
